package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole

/**
 * Content of the member list in [OwnerMemberRegistrationScreen]: summary header,
 * role filter, one credential card per filtered member and a trailing item.
 */
private class MemberListContent(
    private val filteredMembers: List<User>,
    private val currentUser: User,
    private val usersList: List<User>,
    private val selectedRoleFilter: androidx.compose.runtime.MutableState<UserRole?>,
    private val editingOriginalId: androidx.compose.runtime.MutableState<String?>,
    private val memberId: androidx.compose.runtime.MutableState<String>,
    private val memberName: androidx.compose.runtime.MutableState<String>,
    private val memberEmail: androidx.compose.runtime.MutableState<String>,
    private val memberPassword: androidx.compose.runtime.MutableState<String>,
    private val memberRole: androidx.compose.runtime.MutableState<UserRole>,
    private val memberDepartment: androidx.compose.runtime.MutableState<String>,
    private val memberShift: androidx.compose.runtime.MutableState<String>,
    private val showMemberDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val onDeleteUser: (String) -> Unit
) : Function1<LazyListScope, Unit> {
    /**
     * Items always appear in this order: summary header, role filter, one card per filtered
     * member, then the trailing item. Both headers take the full usersList, so the filter does not
     * change them.
     */
    override fun invoke(scope: LazyListScope) {
        scope.item { MemberSummaryHeader(currentUser, usersList) }
        scope.item { RoleFilterHeader(selectedRoleFilter, usersList) }

        // The signed-in user's own card never offers delete, because canDelete compares ids. Each
        // card's edit and delete lambdas capture that card's member, so they act on the entry
        // shown.
        scope.items(
            count = filteredMembers.size,
            itemContent = { idx ->
                val member = filteredMembers[idx]
                MemberCredentialCard(
                    user = member,
                    canDelete = (member.id != currentUser.id),
                    onEdit = {
                        openEditDialog(
                            editingOriginalId,
                            memberId,
                            memberName,
                            memberEmail,
                            memberPassword,
                            memberRole,
                            memberDepartment,
                            memberShift,
                            showMemberDialog,
                            member
                        )
                    },
                    onDelete = { onDeleteUser(member.id) }
                )
            }
        )

        scope.item(content = ComposableSingletonsOwnerMemberRegistrationScreenKt.lambda4)
    }
}
