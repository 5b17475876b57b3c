/*
 * Captures mono 16-bit PCM audio from the microphone at RATE_HZ and emits it as float arrays of
 * SAMPLE_SIZE samples. It reads 512-sample blocks and converts each one to floats in a buffer,
 * then emits a copy whenever that buffer fills. The stream is shared, so concurrent subscribers
 * use one recording. It runs on the io scheduler and drops chunks while downstream lags.
 */
package com.velrivik.tsmart.device.service

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.nio.FloatBuffer

class AudioSource {

    private val flowable: Flowable<FloatArray> =
        Flowable.create<FloatArray>({
            val minBufferSize = AudioRecord.getMinBufferSize(
                RATE_HZ,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT
            )

            // getMinBufferSize returns a negative error code for unsupported parameters, so the
            // recorder is never built with an invalid size.
            if (minBufferSize <= 0) {
                it.onError(RuntimeException("AudioSource / Could not allocate audio buffer on this device (emulator? no mic?)"))
                return@create
            }

            val audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                RATE_HZ,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize
            )

            audioRecord.startRecording()

            // When the shared stream is cancelled, the microphone is stopped and released here.
            it.setCancellable {
                audioRecord.stop()
                audioRecord.release()
            }

            // 4096 / 512 = 8 full blocks fill the float buffer before one chunk is emitted.
            val sample = ShortArray(512)
            val sampleBuffer = FloatBuffer.allocate(SAMPLE_SIZE)

            // Fill the sample array completely before copying it into the buffer
            reader@ while (true) {
                var read = 0
                while (!it.isCancelled) {
                    // read may return fewer samples than requested, so the offset lets partial
                    // reads accumulate until the block is full.
                    val count = audioRecord.read(sample, read, sample.size - read)
                    if (count < 0) {
                        it.onError(RuntimeException("AudioSource / Audio read failed with code $count"))
                        return@create
                    }
                    read += count
                    if (read == sample.size) {
                        sample.forEach { sampleBuffer.put(it.toFloat()) }

                        if (!sampleBuffer.hasRemaining()) {
                            // The copy is needed because sampleBuffer's backing array is reused
                            // after clear() and would overwrite data the subscriber still holds.
                            val fftBuffer = FloatArray(sampleBuffer.array().size)
                            System.arraycopy(sampleBuffer.array(), 0, fftBuffer, 0, sampleBuffer.array().size)
                            it.onNext(fftBuffer)
                            sampleBuffer.clear()
                        }
                        // Restarting the outer loop resets read to 0 for the next block.
                        continue@reader
                    }
                }
                // Reached only after cancellation ends the inner loop.
                it.onComplete()
                return@create
            }
        },  BackpressureStrategy.DROP)
            .subscribeOn(Schedulers.io())
            .share()

    fun stream(): Flowable<FloatArray> = flowable
}
