/*
 * Lists the three progress states a task can be in.
 */
package com.lannotro.staffcontrol.model

enum class TaskStatus { PENDING, SEDANG_DIKERJAKAN, SELESAI }
