/*
 * Press-and-hold repeater run through PixeqApplication's posting. After a first wait of three
 * delays, it calls onStep every delay with a growing amount until stopped is set.
 */
package com.cybera.pixeq;

abstract class RepeatTask implements Runnable {

    private float value = 1;
    private float speed = 1;
    private float maxSpeed = 10;
    private int delay = 100;
    /**
     * Set by the touch listeners on release; each run checks it first and then neither steps nor
     * reposts.
     */
    boolean stopped;

    public RepeatTask() {
    }

    public final RepeatTask start() {
        PixeqApplication.postDelayed(this, delay * 3);
        return this;
    }

    @Override
    public void run() {
        if (!stopped) {
            // Speed grows by 10 percent per run, capped at 10, and adds into value. The first run
            // has speed 1.1, value 2.1, step 2; the second has speed 1.21, value 3.31, step 3.
            speed *= 1.1;
            if (speed > maxSpeed)
                speed = maxSpeed;
            value += speed;
            onStep(Math.round(value));
            PixeqApplication.postDelayed(this, delay);
        }
    }

    abstract void onStep(int value);

}
