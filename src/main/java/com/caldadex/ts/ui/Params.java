/*
 * Immutable holder of a name, an optional Group, an antialiasing flag and a maximum width. The
 * constructor is private, so instances come only from the static make overloads. Each overload
 * fills whatever it omits with fixed defaults: a null group, false for antialiasing and -987654321
 * for the width.
 */
package com.caldadex.ts.ui;

public class Params {

	private final String name;
	private final Group group;
	private final boolean forceAntialiasing;
	/**
	 * Holds -987654321 whenever the make overload used takes no width argument.
	 */
	private final int maxWidth;

	private Params(String name,Group group,boolean forceAntialiasing,int maxWidth) {
        this.name=name;
        this.group=group;
        this.forceAntialiasing=forceAntialiasing;
        this.maxWidth=maxWidth;
    }

    public String getName() {
        return name;
    }

    public Group getGroup() {
        return group;
    }

    public boolean isForceAntialiasing() {
        return forceAntialiasing;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public static Params make(String name) {
		return new Params(name,null,false,-987654321);
	}

	public static Params make(String name,int maxWidth ) {
		return new Params(name,null,false,maxWidth);
	}

	public static Params make(String name,boolean forceAntialiasing ) {
		return new Params(name,null,forceAntialiasing,-987654321);
	}

	public static Params make(String name,boolean forceAntialiasing, int maxWidth) {
		return new Params(name,null,forceAntialiasing,maxWidth);
	}

	/**
	 * No overload takes both a group and a width, so a Params with a group always has the default
	 * width.
	 */
	public static Params make(String name,Group group) {
		return new Params(name,group,false,-987654321);
	}

	public static Params make(String name,Group group,boolean forceAntialiasing) {
		return new Params(name,group,forceAntialiasing,-987654321);
	}
}
