/*
 * A repeating Swing timer that reports each tick to a FlashTimerListener and stops itself once its
 * elapsed count passes a duration or it is told to die. Every tick advances cnt by inc seconds,
 * and a negative dur runs without end. Each instance starts on creation and registers in a static
 * list, which destroy stops and clears in one pass.
 */
package com.caldadex.ts.ui.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * the FlashTimer class is a private Timer.
 * 
 * It can be used to perform some action or on or off at an given interval.
 * 
 */

public class FlashTimer extends Timer implements ActionListener {

    protected static final Logger logger = LoggerFactory.getLogger(FlashTimer.class);

    public final static double BLINK_DELAY = 0.5;

    private static List TIMERS = new ArrayList();

    protected boolean die;
    protected boolean flg;

    protected double cnt = 0;

    protected double dur;

    protected double inc;
    protected int arg;
    protected int val = 0;
    protected FlashTimerListener par;

    private Object obj;

    public FlashTimer() {
        this(null);
    }

    public FlashTimer(FlashTimerListener par) {
        this(par, -1);
    }

    public FlashTimer(FlashTimerListener par, int dur) {
        this(par, dur, null, 0, true, 0);
    }

    /**
     * The first tick comes after Timer's 500 ms initial delay, because setDelay changes only the
     * spacing of later ticks. That spacing is inc seconds, with 0.5 s used when inc is zero or
     * negative.
     */
    public FlashTimer(FlashTimerListener par, int dur, Object obj, int arg, boolean flg, double inc) {
        super(500, null);

        this.inc = (inc <= 0) ? BLINK_DELAY : inc;

        die = false;

        this.par = par;
        this.dur = dur;
        this.obj = obj;
        this.arg = arg;
        this.flg = flg;

        setRepeats(true);
        setDelay((int) (this.inc * 1000));
        addActionListener(this);
        start();
        TIMERS.add(this);
    }

    public String toString() {
        return "\ntic:\t" + val + "\ndur:\t" + dur + "\ncnt:\t" + cnt + "\nflg:\t" + flg + "\ndie:\t" + die + "\nobj:\t"
                + obj + "\n" + super.toString();
    }

    public void add(double add) {
        // This sets dur to cnt + add, so add seconds remain from now; with cnt 1.5 and add 2, dur
        // becomes 3.5.
        dur += add - (dur - cnt);
    }

    public boolean dead() {
        return die;
    }

    public static void destroy() {
        for (int i = 0; i < TIMERS.size(); i++) {
            FlashTimer timer = (FlashTimer) TIMERS.get(i);
            timer.stop();
            logger.info(">>> Stopped: " + timer);
        }
        TIMERS.clear();
    }

    public FlashTimer die() {
        dur = 0;
        die = true;
        return null;
    }

    public double get() {
        return dur;
    }

    public void inc(double del) {
        inc = del;
        setDelay((int) (inc * 1000));
    }

    public void obj(Object obj) {
        this.obj = obj;
    }

    /**
     * val has already been incremented when a listener runs, so during tic(0) odd() is true.
     */
    public boolean odd() {
        return (val % 2) == 1;
    }

    public void set(int t) {
        dur = t;
    }

    public void tic(int v) {
        par.timerUpdated(v, odd(), cnt, dur, (obj == null) ? this : obj, arg, flg);

        if (v < 0) {
            TIMERS.remove(this);
        }
    }

    /**
     * With dur 2 and inc 0.5, cnt reaches 2.5 after the fifth tick, so listeners see tics 0 to 4
     * followed by -1.
     */
    public void actionPerformed(ActionEvent ae) {
        tic(val++);
        cnt += inc;
        if (((dur >= 0) && (cnt > dur)) || die) {
            stop();
            tic(-1);
        }
    }
}
