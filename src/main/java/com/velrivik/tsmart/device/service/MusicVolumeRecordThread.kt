/*
 * Turns microphone audio into a light brightness level and a periodic colour-change flag. run()
 * subscribes to the AudioSource stream on a new thread, doubles each block, runs a 4096-point real
 * FFT and copies the spectrum into the shared fft buffer. calcData() averages band power into a
 * percentage, and sendColor() maps it to brightness, counts rises and reports both to
 * changeRangeListener. stopRecord() ends the stream by clearing the disposables that run() fills.
 */
package com.velrivik.tsmart.device.service

import android.util.Log
import com.paramsen.noise.Noise
import com.velrivik.tsmart.device.ui.light.details.modeFragment.musicMode.view.Profiler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.math.pow

class MusicVolumeRecordThread(
) : Thread() {
    val TAG = MusicVolumeRecordThread::class.java.simpleName
    fun stopRecord() {
        disposable.clear()
    }
    fun release() {}
    val disposable = CompositeDisposable()
    val p1 = Profiler("p1")
    val p3 = Profiler("p3")
    /**
     * When true, power is divided by 3 instead of 5, and brightness falls straight to its floor
     * whenever it would drop.
     */
    var dynamicMode = false //动态模式
    /**
     * Range 0..100; at 100 the noise gate scMin is 0, and lower values raise it.
     */
    var mSensitivity = 100
    var mBright = 50
    private var BASE_PICKING_TIME = 50
    var lastBright = -1
    
    interface VolumeChangeRangeListener {
        fun changeBright(range: Int, newChangeColor: Boolean)
    }
    
    interface OnCloseListener {
        fun onClose()
    }
    
    var changeRangeListener: VolumeChangeRangeListener? = null
    val size = 4096
    var bands = 64
    /**
     * 64 floats per band, that is 32 real/imaginary pairs.
     */
    val bandSize = size / bands
    val maxConst = 1750000000
    var average = 0f
    var maxChangeThreshold = 10
    var softRange = 50
    /**
     * Written by the subscriber and read by calcData(), both under this array's monitor.
     */
    val fft = FloatArray(size)
    override fun run() {
        super.run()
        var disposable1: Disposable
        Log.i("MusicLog", "run")
        val source = AudioSource()
        val flowable = source.stream()
        val noise = Noise.real(size)
        // Every stage after observeOn runs on one newly created thread, so the FFT and calcData()
        // calls run one block at a time.
        disposable1 = flowable.observeOn(Schedulers.newThread()).doOnNext {
            // pass 1
            p1.next()
        } .map { b: FloatArray ->
            // pass 2
            for (i in b.indices) {
                // Doubling the samples multiplies every squared magnitude in calcData() by four.
                b[i] = b[i] * 2.0f
            }
            b
        }.map { b: FloatArray ->
            // pass 3
            val out = FloatArray(4098)
            noise.fft(b, out)
        }.doOnNext {
            // profile p3
            p3.next()
        }.subscribe({ out: FloatArray ->
            synchronized(fft) {
                // The first two floats are skipped, so the remaining 4096 fill fft exactly from
                // index 0.
                System.arraycopy(out, 2, fft, 0, out.size - 2)
                calcData()
            }
        }) { throwable: Throwable -> Log.e(TAG, throwable.message.toString()) }
        disposable.add(disposable1)
    }

    var changeColorCount = 0
    var changeColorLimit = 8
    var lastPercent = 100f
    /**
     * Paired with lastPercent to count only rising edges: a rise after a fall increments
     * changeColorCount, and a fall re-arms it. lastPercent starts at 100, above any clamped value,
     * so the first sample never counts.
     */
    var lastTimeSmall = true

    private fun calcData() {
        average = 0f
        for (i in 0 until bands) {
            val vol = synchronized(fft) {
                var _vol = 0f
                // Sums the squared magnitudes of the band's 32 pairs, then divides by 32 to get
                // mean power per bin.
                for (j in 0 until bandSize step 2) _vol += ((fft[j + bandSize * i].toDouble()).pow(2.0) +
                    (fft[j + 1 + bandSize * i].toDouble()).pow(2.0)).toFloat()
                _vol /= (bandSize / 2)
                _vol
            }
            average += vol
        }
        average /= bands.toFloat()
        Log.d("======","average: ${(average.toDouble() / maxConst)}")
        // For example, average 3.5e11 gives 200 / 5 = 40 in normal mode, which sendColor scales to
        // 0.4.
        val percent = if (dynamicMode) (average / maxConst / 3) else average / maxConst / 5
        Log.i("MusicValueLog", "value == $percent ")
        sendColor(percent)
    }

    private fun sendColor(percent: Float) {
        var _percent = percent

        // Integer gate: threshold 10 with sensitivity 50 gives 10*50/100 = 5, so values under 5
        // become 0 and others are divided by 100.
        val scMin = (maxChangeThreshold * (100 - mSensitivity) / 100).toFloat()
        if (_percent < scMin) {
            _percent = 0f
        } else {
            _percent *= 0.01f
        }
        val bright = if (mBright < 10) 10 else mBright
        val btMin = bright / 10 // 最小亮度
        val sMax: Int = bright
        // 限制在 0..1
        _percent = if (_percent > 1) 1f else if (_percent < 0) 0f else _percent
        // With mBright 50 and _percent 0.4, btMin is 5 and tagBri = 5 + 45*0.4 = 23.
        val tagBri = (btMin + (sMax - btMin) * _percent).toInt()

        if (dynamicMode) {
            // A level below the previous one drops to btMin instead, so brightness jumps up on
            // loud parts and snaps to its floor between them.
            val toBri = if (tagBri >= lastBright) tagBri else {
                Log.i("MusicValueLog", "tagBri < lastBright")
                btMin
            }
            lastBright = toBri

            if (lastTimeSmall) {
                if (lastPercent < _percent) {
                    lastTimeSmall = false
                    Log.i("MusicValueLog", "lastPercent > percent")
                    changeColorCount++
                }
            } else {
                if (lastPercent > _percent) {
                    lastTimeSmall = true
                    Log.i("MusicValueLog", "lastPercent > percent")
                }
            }
            lastPercent = _percent
            // 是否需要改变颜色
            var newChangeColor = false
            // The count rises by one and is reset here, so the flag is true on one call per
            // changeColorLimit rises.
            if (changeColorCount == changeColorLimit) {
                changeColorCount = 0
                newChangeColor = true
            }

            changeRangeListener?.changeBright(lastBright, newChangeColor)
            Log.i(
                "MusicValueLog",
                "toBri == $lastBright $newChangeColor"
            )
        } else {
            Log.i("MusicValueLog", "lastPercent $lastPercent percent $_percent")
            if (lastTimeSmall) {
                if (lastPercent < _percent) {
                    lastTimeSmall = false
                    Log.i("MusicValueLog", "lastPercent > percent")
                    changeColorCount++
                }
            } else {
                if (lastPercent > _percent) {
                    lastTimeSmall = true
                    Log.i("MusicValueLog", "lastPercent > percent")
                }
            }
            lastPercent = _percent
            val toBri = tagBri
            this.lastBright = toBri
            Log.i(
                "MusicValueLog",
                "changeColorCount == $changeColorCount"
            )
            // 是否需要改变颜色
            var newChangeColor = false
            if (changeColorCount == changeColorLimit) {
                changeColorCount = 0
                newChangeColor = true
            }
            Log.i(
                "MusicValueLog",
                "toBri == $toBri $newChangeColor"
            )
            changeRangeListener?.changeBright(toBri, newChangeColor)
        }
    }
}
