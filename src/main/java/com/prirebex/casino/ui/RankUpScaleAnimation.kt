/*
 * Springs a rank-up scale up to full size and suspends until the spring settles.
 */
package com.prirebex.casino.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring

/**
 * A damping ratio below 1 makes the scale overshoot and bounce before it settles.
 */
private suspend fun rankUpScaleAnimation(scale: Animatable<Float, AnimationVector1D>) { scale.animateTo(1f, spring(dampingRatio = 0.42f, stiffness = Spring.StiffnessLow)) }
