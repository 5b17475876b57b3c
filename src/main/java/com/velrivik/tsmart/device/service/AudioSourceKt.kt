@file:JvmName("AudioSourceKt")

package com.velrivik.tsmart.device.service

/**
 * Sample rate for AudioSource; one 4096-sample chunk spans about 93 ms.
 */
const val RATE_HZ = 44100  // Hertz

/*
 * Number of samples in each chunk emitted by AudioSource.
 */
const val SAMPLE_SIZE = 4096
