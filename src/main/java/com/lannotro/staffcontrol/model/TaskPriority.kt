/*
 * Three task priority levels; ordinals follow the declaration order shown.
 */
package com.lannotro.staffcontrol.model

enum class TaskPriority { RENDAH, SEDANG, TINGGI }
