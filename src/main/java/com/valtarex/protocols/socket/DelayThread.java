/*
 * A thread that starts itself as soon as it is constructed, yields once, then sleeps for the given
 * milliseconds and ends. An interrupt cuts the sleep short without raising an error.
 */
package com.valtarex.protocols.socket;

class DelayThread extends Thread
{
    long delayMillis;

    public DelayThread(long delayMillis)
    {
        this.delayMillis = delayMillis;
        start();
    }

    /**
     * @see Thread#run()
     */
    public void run()
    {
        Thread.yield();

        try
        {
            Thread.sleep(delayMillis);
        }
        catch (InterruptedException e)
        {
        }
    }
}
