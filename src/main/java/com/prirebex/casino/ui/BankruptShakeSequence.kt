/*
 * Pops in the bankrupt display and then shakes it, with each step suspending until the one before
 * it finishes.
 */
package com.prirebex.casino.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

/**
 * The shake swings from 1 to -1 three times, 120 ms per swing, then settles back at 0.
 */
private suspend fun bankruptShakeSequence(appear: Animatable<Float, AnimationVector1D>, shake: Animatable<Float, AnimationVector1D>) { appear.animateTo(1f, spring(stiffness = 280f, dampingRatio = Spring.DampingRatioMediumBouncy)); repeat(3) { shake.animateTo(1f, tween(50)); shake.animateTo(-1f, tween(70)) }; shake.animateTo(0f, tween(50)) }
