package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.ui.theme.BrandDarkSlate

/**
 * Must be called inside a lazy list item. The shadow takes the same 16dp rounded shape as the
 * card, so its outline follows the rounded corners rather than a plain rectangle.
 */
@Composable
fun LazyItemScope.OwnerMemberRegistrationCardItem(
    currentUser: User,
    usersList: List<User>
) {
    Card(
      modifier = Modifier.fillMaxWidth().shadow(4.dp, RoundedCornerShape(16.dp)),
      shape = RoundedCornerShape(16.dp),
      colors = CardDefaults.cardColors(
        containerColor = BrandDarkSlate,
      ),
    ) {
      OwnerMemberRegistrationCardContent(
        currentUser,
        usersList,
      )
    }
}
