/*
 * Keeps a geometric exponential moving average: blending happens on logarithms, so every sample
 * must be positive, since log of zero or a negative gives -Infinity or NaN. Early samples get a
 * warm-up weight that grows with the count, and after the window fills the fixed alpha applies.
 */
package com.umeng.download.pro;

class ExpMovingAverage {

    private final double alpha;

    private final int window;

    /**
     * -1 marks "no sample yet" and is returned by getValue until the first add.
     */
    private double value = -1;

    private int count;

    public ExpMovingAverage(double alpha) {
        this.alpha = alpha;
        // Sets the warm-up length to ceil(1/alpha): alpha 0.1 gives 10 and alpha 0.3 gives 4.
        // Alpha 0 never leaves warm-up.
        this.window = (alpha == 0.0) ? Integer.MAX_VALUE : (int) Math.ceil(1.0 / alpha);
    }

    public void add(double x) {
        double oneMinusAlpha = 1.0 - alpha;

        if (count > window) {
            value = Math.exp(oneMinusAlpha * Math.log(value) + alpha * Math.log(x));
        } else if (count > 0) {
            // With alpha 0.1 and count 1, w = 0.9*1/2 = 0.45, so the new value is value^0.45 *
            // x^0.55. As count grows, w approaches 0.9.
            double w = oneMinusAlpha * count / (count + 1.0);
            value = Math.exp(w * Math.log(value) + (1.0 - w) * Math.log(x));
        } else {
            value = x;
        }

        count++;
    }

    public double getValue() {
        return value;
    }

    private static String decodeString(String original) {
        StringBuilder builder = new StringBuilder();
        char[] chars = original.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int i2 = i % 4;
            if (i2 == 0) {
                builder.append((char) (chars[i] ^ 0x39ae6));
            } else if (i2 != 1) {
                if (i2 != 2) {
                    builder.append((char) (~chars[i]));
                } else {
                    builder.append((char) (chars[i] ^ 0xdc7fd744));
                }
            } else {
                builder.append((char) (chars[i] ^ 0x583a4c39));
            }
        }
        return builder.toString();
    }

}
