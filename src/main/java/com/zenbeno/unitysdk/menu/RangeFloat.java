/*
 * Tracks a value kept within [min, max] that moves by offsets from a fixed origin, and reports
 * which bound is nearer and how far off it is as a fraction of the range. Bounds given in reverse
 * order are swapped.
 */
package com.zenbeno.unitysdk.menu;

class RangeFloat {

    private float ori;
    private float cur;
    private float max;
    private float min;

    public RangeFloat(float max, float min) {
        if (max >= min) {
            this.max = max;
            this.min = min;
        } else {
            this.max = min;
            this.min = max;
        }
    }

    public void setOri(float ori) {
        this.ori = ori;
        this.cur = ori;
    }

    /**
     * The offset is measured from ori and does not accumulate. With range 0 to 100 and ori 90,
     * offset(20) returns 100.
     */
    public float offset(float off) {
        cur = ori + off;
        if (cur > max) cur = max;
        if (cur < min) cur = min;
        return cur;
    }

    public float getCur() {
        return cur;
    }

    public float distance() {
        return cur - ori;
    }

    /**
     * With min 0, max 100 and cur 30, returns 0.3. On a tie the min side is used, as in calcBound.
     */
    public float getShorterBound() {
        float minOff = cur - min;
        float maxOff = max - cur;

        if (minOff <= maxOff) {
            return minOff / (max - min);
        } else {
            return maxOff / (max - min);
        }
    }

    public float calcBound() {
        float minOff = cur - min;
        float maxOff = max - cur;

        if (minOff <= maxOff) {
            return min;
        } else {
            return max;
        }
    }
}
