/*
 * Measures how often next is called, counting calls in windows that close once more than 1000 ms
 * have passed since the window began. Each close logs the count under the given tag and resets it.
 * The hash variant also tallies each hash per window, logs only tallies above one, then clears
 * them.
 */
package com.velrivik.tsmart.device.ui.light.details.modeFragment.musicMode.view

import android.util.Log

class Profiler(val tag:String) {
    val TAG = javaClass.simpleName
    private var time:Long = 0
    private var count = 0L
    private val hashes=HashMap<Int,Int>()
    fun next(){
        if(time==0L){
            time=System.currentTimeMillis()
        }
        // The first call opens the window; calls at 0, 400 and 1200 ms log a count of 2, because
        // the closing call is not counted.
        if((System.currentTimeMillis()-time)>1000){
            time=System.currentTimeMillis()
            Log.d(TAG, "===$tag: $count/1000ms")
            count=0
        }else{
            count++
        }
    }

    fun next(hash:Int){
        if(time==0L){
            time=System.currentTimeMillis()
        }
        hashes[hash]=(hashes[hash] ?: 0)+1
        if((System.currentTimeMillis()-time)>1000){
            time=System.currentTimeMillis()
            for(entry in hashes.entries){
                if(entry.value>1)
                    Log.d(TAG, "===$tag: ${entry.value}")
            }
            Log.d(TAG, "===$tag: $count/1000ms")
            count=0
            hashes.clear()
        }else{
            count++
        }

    }
}
