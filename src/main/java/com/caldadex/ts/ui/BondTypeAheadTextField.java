package com.caldadex.ts.ui;

import java.util.Observable;
import java.util.Observer;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text field for typing a bond ahead: every edit of its text is passed to the observer as the
 * field's current text, trimmed, so the observer can look up matching bonds.
 */
@SuppressWarnings("deprecation")
public class BondTypeAheadTextField extends ComponentFactoryImpl.VCJTextField {

	private static final long serialVersionUID = 2236437263117413961L;

	private final Observable digestEvents = new Observable() {
		@Override
		public void notifyObservers(Object arg) {
			setChanged();
			super.notifyObservers(arg);
		}
	};

	public BondTypeAheadTextField(VisibilityManager visibilityManager, Observer bondDigestEventObserver) {
		super(visibilityManager, null, 0);
		if (bondDigestEventObserver != null) {
			digestEvents.addObserver(bondDigestEventObserver);
		}
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				textChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				textChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				// attribute changes only
			}
		});
	}

	private void textChanged() {
		digestEvents.notifyObservers(getText().trim());
	}
}
