package com.paramsen.noise;

/**
 * Stand-in for the Noise library (com.github.paramsen:noise, a kissfft wrapper served only by JitPack): its real FFT,
 * {@code Noise.real(n).fft(src, dst)}, written in plain Java as an iterative radix-2 FFT, so n must be a power of two.
 * The output keeps kissfft's layout: bins 0..n/2 as interleaved re/im pairs, n + 2 floats, not normalised.
 */
public class Noise {

    private final int size;
    private final int[] bitReversed;
    private final double[] cos;
    private final double[] sin;
    private final double[] re;
    private final double[] im;

    private Noise(int size) {
        if (size < 2 || Integer.bitCount(size) != 1) {
            throw new IllegalArgumentException("FFT size must be a power of two: " + size);
        }
        this.size = size;
        bitReversed = new int[size];
        int bits = Integer.numberOfTrailingZeros(size);
        for (int i = 0; i < size; i++) {
            bitReversed[i] = Integer.reverse(i) >>> (32 - bits);
        }
        cos = new double[size / 2];
        sin = new double[size / 2];
        for (int i = 0; i < size / 2; i++) {
            cos[i] = Math.cos(2 * Math.PI * i / size);
            sin[i] = -Math.sin(2 * Math.PI * i / size);
        }
        re = new double[size];
        im = new double[size];
    }

    /** An FFT of real input of the given size. */
    public static Noise real(int size) {
        return new Noise(size);
    }

    /** Transforms the first n samples of src into dst (n + 2 floats) and returns dst. */
    public synchronized float[] fft(float[] src, float[] dst) {
        for (int i = 0; i < size; i++) {
            re[bitReversed[i]] = src[i];
            im[bitReversed[i]] = 0;
        }
        for (int half = 1; half < size; half *= 2) {
            int step = size / (half * 2);
            for (int start = 0; start < size; start += half * 2) {
                for (int k = 0; k < half; k++) {
                    int a = start + k;
                    int b = a + half;
                    double wr = cos[k * step];
                    double wi = sin[k * step];
                    double tr = re[b] * wr - im[b] * wi;
                    double ti = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - tr;
                    im[b] = im[a] - ti;
                    re[a] += tr;
                    im[a] += ti;
                }
            }
        }
        for (int k = 0; k <= size / 2; k++) {
            dst[2 * k] = (float) re[k];
            dst[2 * k + 1] = (float) im[k];
        }
        return dst;
    }
}
