/*
 * Each method forwards its call unchanged to the wrapped monitor, so a subclass can override just
 * some calls.
 */
package com.caldadex.ana.utils.io;

public class DelegatingProgressMonitor implements ProgressMonitor{
	
	/**
	 * Set once by the constructor and never checked for null.
	 */
	protected final ProgressMonitor delegate;
	
	public DelegatingProgressMonitor( ProgressMonitor delegate) {
		this.delegate = delegate;
	}

	public long getMinimum() {
		return delegate.getMinimum();
	}

	public long getMaximum() {
		return delegate.getMaximum();
	}

	public void setProgress(long progress) {
		delegate.setProgress(progress);
	}

	public void setProgressAndAutoTick(int value, int maxValue) {
		delegate.setProgressAndAutoTick(value, maxValue);
	}

	public void setIndeterminate(boolean newValue) {
		delegate.setIndeterminate( newValue);
	}
}
