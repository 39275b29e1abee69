/*
 * Shows a list of proposals under a Text control and writes the chosen one back into that text.
 * While the popup is visible, KeyDown and Traverse events on the text go to ProposalKeyListener,
 * which moves the list selection, accepts the selection or closes the popup. Choosing an item runs
 * acceptSelection, which reads the item, closes the popup and builds the new text in computeText
 * according to the separator, prefix and insert mode. PopupCloseListener is installed by open()
 * and removed by close() or by hiding, and it closes the popup on focus loss, deactivation, or
 * mouse, move or resize events around the text. setProposals only has an effect after open() has
 * created the list.
 */
package com.miremex.ui;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Popup window with a list of proposals for a text control.
 */
public class ProposalPopup extends PopupDialog {
	private Text textControl;

	private List proposalList;

	/** Separator after which a proposal is inserted */
	private String separator;
	private String prefix;

	/**
	 * Compared by equality in computeText, not tested as bit flags.
	 */
	public static final int REPLACE_WORD = 1;
	public static final int APPEND = 1 << 1;

	private int insertMode = APPEND;
	private boolean passKeys = true;

	/**
	 * True only while insertText is changing the text, so code reacting to text changes can tell
	 * an insertion from typing through isInserting().
	 */
	private boolean settingText;

	private Listener controlListener;
	private Listener navigationListener;
	private PopupCloseListener closeListener;

	/**
	 * Cached after the first pack and updated on resize, so later repositioning keeps any size the
	 * user set.
	 */
	private Point shellSize;

	private static final int VISIBLE_ROWS = 3;

	public ProposalPopup(Text control, Shell parent, boolean replaceWord) {
		this(control, parent);
		insertMode = replaceWord ? REPLACE_WORD : APPEND;
	}

	public ProposalPopup(Text control, Shell parent, String separator) {
		this(control, parent);
		this.separator = separator;
	}

	/**
	 * The PopupDialog arguments give a resizable, on-top shell that does not take focus when it
	 * opens, with no title or info text.
	 */
	public ProposalPopup(Text control, Shell parent) {
		super(parent, SWT.RESIZE | SWT.ON_TOP, false, false, false, false, false,
				null, null);
		textControl = control;
		attachListeners(control);
	}

	private void attachListeners(Control c) {
		// Guarded so the text control never gets a second forwarding listener.
		if (controlListener != null) {
			return;
		}

		controlListener = new Listener() {
			public void handleEvent(Event event) {
				// Key events are forwarded only while the popup shell exists and is visible;
				// otherwise the text handles them normally.
				if (isAlive(getShell())) {
					if (isPopupVisible() == true) {
						getKeyListener().handleEvent(event);
					}
				}
			}
		};

		c.addListener(SWT.KeyDown, controlListener);
		c.addListener(SWT.Traverse, controlListener);
	}

	private void selectProposal(int i) {
		int count = proposalList.getItemCount();
		Assert.isTrue(i >= 0, "Proposal index should never be negative");
		// Out-of-range indices are ignored. For example, Home on an empty list yields 0, which is
		// not below a count of 0.
		if (!isListAvailable() || i >= count) {
			return;
		}
		proposalList.setSelection(i);
		proposalList.showSelection();
	}

	Listener getKeyListener() {
		if (navigationListener == null) {
			navigationListener = new ProposalKeyListener();
		}
		return navigationListener;
	}

	protected void adjustBounds() {
		try {
			// Converts the text's location from its parent's coordinates to display coordinates.
			// The popup is placed 3 pixels right of the text and 3 pixels below its bottom edge.
			Point location = textControl.getDisplay().map(
					textControl.getParent(), null, textControl.getLocation());
			int x = location.x + 3;
			int y = location.y + textControl.getSize().y + 3;

			if (shellSize == null) {
				getShell().pack();
				shellSize = getShell().getSize();
			}

			Rectangle rect = getConstrainedShellBounds(new Rectangle(x, y,
					shellSize.x, shellSize.y));
			int popupY = rect.y;
			int popHeight = shellSize.y;
			// If the monitor constraint moved the popup up, it is placed above the text instead.
			// For example, with the text at y=500, height 20 and a shell 120 high on a screen
			// ending at 600: y=523, the constrained y is 480, which is below 523, so popupY = 500
			// - 120 = 380.
			if (popupY < y) {
				popupY = location.y - popHeight;
			} else {
				popupY = y;
			}

			getShell().setBounds(x, popupY, shellSize.x, shellSize.y);

			getShell().addListener(SWT.Resize, new Listener() {
				public void handleEvent(Event event) {
					shellSize = getShell().getSize();
				}
			});

		} catch (SWTException e) {
			e.printStackTrace();
		}
	}

	private boolean isListAvailable() {
		if (proposalList != null && !proposalList.isDisposed()) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isFocusInPopup() {

		if (!isListAvailable()) {
			return false;
		}

		if (getShell().isFocusControl() || proposalList.isFocusControl()) {
			return true;
		} else {
			return false;
		}
	}

	/** Sets visibility for this popup */
	public void setPopupVisible(boolean showIt) {
		Shell shell = getShell();

		if (isAlive(shell)) {
			shell.setVisible(showIt);
		}

		// Hiding detaches the close listeners, and only open() installs them again.
		if (closeListener != null && showIt == false)
			closeListener.removeListeners();
	}

	/** Returns visibility flag for the underlying shell */
	public boolean isPopupVisible() {
		Shell shell = getShell();

		return isAlive(shell) ? shell.isVisible() : false;
	}

	private static boolean isAlive(Widget w) {
		return (w != null && !w.isDisposed());
	}

	/**
	 * Listeners are installed after super.open() because the shell and proposalList exist only
	 * once the dialog has been created.
	 */
	public int open() {
		int code = super.open();
		if (closeListener == null) {
			closeListener = new PopupCloseListener();
		}
		closeListener.installListeners();
		return code;
	}

	public boolean close() {
		closeListener.removeListeners();
		return super.close();
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		proposalList = new List(composite, SWT.SINGLE | SWT.V_SCROLL);

		GridData gd = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.FILL_HORIZONTAL
				| GridData.FILL_VERTICAL);

		// These hints set the size that adjustBounds packs and caches the first time it runs.
		gd.widthHint = 300;
		gd.heightHint = 100;
		proposalList.setLayoutData(gd);
		// A mouse choice accepts at once. SWT does not fire this event for setSelection calls, so
		// keyboard moves through selectProposal only highlight the item.
		proposalList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				try {
					acceptSelection();
				} catch (SWTException e) {
				}
			}
		});

		return composite;
	}

	private void acceptSelection() {
		// The proposal is read before close() because closing disposes the list.
		String s = getSelectedProposal();
		close();
		if (s != null) {
			applyProposal(s);
		}
	}

	private String getSelectedProposal() {
		String insertion = null;
		if (isListAvailable()) {
			int i = proposalList.getSelectionIndex();
			if (i == -1) {
				return null;
			}
			insertion = proposalList.getItem(i);
		}
		return insertion;
	}

	private void applyProposal(String s) {
		insertText(s);
	}

	/**
	 * The finally block clears the flag even if setText throws. The caret is put at the end of the
	 * new text.
	 */
	private void insertText(String s) {
		try {
			settingText = true;
			String text = computeText(s);
			textControl.setText(text);
			int pos = text.length();
			textControl.setSelection(pos, pos);
		} finally {
			settingText = false;
		}
	}

	public boolean isInserting() {
		return settingText;
	}

	private String computeText(String insertion) {
		String text = textControl.getText();
		String result;
		int lastSeparatorIndex;
		// A separator at index 0 is not used, and the text is kept through one character past the
		// last separator's start. For example, "a.b.c" with separator "." and insertion "xyz"
		// becomes "a.b.xyz".
		if ((separator != null)
				&& (lastSeparatorIndex = text.lastIndexOf(separator)) > 0) {
			result = text.substring(0, lastSeparatorIndex + 1).concat(
					insertion.toString());
		} else {
			// REPLACE_WORD cuts the text at the last occurrence of the prefix, so "select fo" with
			// prefix "fo" and insertion "foo" becomes "select foo". With a null or empty prefix
			// the proposal is appended to the whole text. APPEND mode replaces the whole text with
			// the proposal.
			if (insertMode == REPLACE_WORD) {
				String words = text;
				int prefixIndex;
				if ((prefix != null && !"".equals(prefix))
						&& (prefixIndex = text.lastIndexOf(prefix)) >= 0) {
					words = text.substring(0, prefixIndex);
				}
				result = words.concat(insertion);
			} else {
				result = insertion.toString();
			}
		}
		return result;
	}

	public void setProposals(String[] proposals) {
		// A null or empty array leaves the current items unchanged.
		if (proposals == null || proposals.length == 0) {
			return;
		}

		if (proposalList != null && !proposalList.isDisposed()) {
			proposalList.setItems(proposals);
			proposalList.select(0);
		}
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Closes the popup when focus or context moves away from it. A FocusOut is checked later
	 * through asyncExec, after focus has settled, and does not close the popup if focus is in the
	 * popup, the popup shell is active, or the scrollbar was used after that FocusOut.
	 */
	private final class PopupCloseListener implements Listener {
		private boolean scrolling = false;

		public void handleEvent(final Event event) {
			switch (event.type) {
			case SWT.FocusOut:
				scrolling = false;

				Display display = event.display;
				display.asyncExec(new Runnable() {
					public void run() {
						if (!isListAvailable()
								|| (scrolling || isFocusInPopup())) {
							return;
						}

						if (event.display.getActiveShell() == getShell()) {
							return;
						}

						close();
					}
				});
				break;

			// Scrollbar selections set this flag, so a pending FocusOut check caused by scrollbar
			// use does not close the popup.
			case SWT.Selection:
				scrolling = true;
				break;
			// Any other event it is registered for closes the popup: deactivation, close, mouse
			// down or double click in the text, disposal of the text, or a move or resize of the
			// text's shell.
			default:
				close();
				break;
			}
		}

		void installListeners() {
			proposalList.addListener(SWT.FocusOut, this);

			ScrollBar vbar = proposalList.getVerticalBar();
			if (vbar != null) {
				vbar.addListener(SWT.Selection, this);
			}

			getShell().addListener(SWT.Deactivate, this);
			getShell().addListener(SWT.Close, this);

			if (isAlive(textControl)) {
				textControl.addListener(SWT.MouseDoubleClick, this);
				textControl.addListener(SWT.MouseDown, this);
				textControl.addListener(SWT.Dispose, this);
				textControl.addListener(SWT.FocusOut, this);
				Shell textShell = textControl.getShell();
				textShell.addListener(SWT.Move, this);
				textShell.addListener(SWT.Resize, this);
			}
		}

		void removeListeners() {
			// After close() the list is disposed, so only the text-side listeners can still be
			// removed.
			if (isListAvailable()) {
				proposalList.removeListener(SWT.FocusOut, this);
				ScrollBar vbar = proposalList.getVerticalBar();
				if (vbar != null) {
					vbar.removeListener(SWT.Selection, this);
				}
				getShell().removeListener(SWT.Deactivate, this);
				getShell().removeListener(SWT.Close, this);
			}
			if (isAlive(textControl)) {
				textControl.removeListener(SWT.MouseDoubleClick, this);
				textControl.removeListener(SWT.MouseDown, this);
				textControl.removeListener(SWT.Dispose, this);
				textControl.removeListener(SWT.FocusOut, this);
				Shell textShell = textControl.getShell();
				textShell.removeListener(SWT.Move, this);
				textShell.removeListener(SWT.Resize, this);
			}
		}
	}

	private final class ProposalKeyListener implements Listener {
		public void handleEvent(Event event) {
			if (!isListAvailable()) {
				return;
			}

			int index;
			char key = event.character;

			// Traverse events with a character, such as Tab, Enter or Esc, are cancelled so the
			// key arrives as a KeyDown and is handled there. Those without a character are given
			// detail TRAVERSE_NONE so focus does not move.
			if (event.type == SWT.Traverse) {
				if (key != '\0') {
					event.doit = false;
					return;
				}
				event.detail = SWT.TRAVERSE_NONE;
				event.doit = true;
			} else {
				// Typed characters still reach the text while the popup is open.
				event.doit = passKeys;
			}

			if (key == '\0') {
				index = proposalList.getSelectionIndex();
				int keyCode = event.keyCode;

				// number of fully visible rows minus one
				int pageSize = (proposalList.getSize().y / proposalList
						.getItemHeight()) - 1;

				switch (keyCode) {
				case SWT.ARROW_DOWN:
					// Down and Up wrap around. On an empty list Down yields 0, which
					// selectProposal ignores, and End yields -1, which is skipped below.
					index++;

					if (index > proposalList.getItemCount() - 1) {
						index = 0;
					}

					if (event.type == SWT.KeyDown)
						event.doit = false; // stop the event dispatching
					break;

				case SWT.ARROW_UP:
					index--;

					if (index < 0) {
						index = proposalList.getItemCount() - 1;
					}

					if (event.type == SWT.KeyDown)
						event.doit = false; // stop the event dispatching
					break;

				case SWT.PAGE_DOWN:
					index = index + pageSize;

					if (index >= proposalList.getItemCount()) {
						index = proposalList.getItemCount() - 1;
					}

					if (event.type == SWT.KeyDown)
						event.doit = false; // stop the event dispatching
					break;

				case SWT.PAGE_UP:
					index = index - pageSize;

					if (index < 0) {
						index = 0;
					}

					if (event.type == SWT.KeyDown)
						event.doit = false; // stop the event dispatching
					break;

				case SWT.HOME:
					index = 0;

					if (event.type == SWT.KeyDown)
						event.doit = false; // stop the event dispatching
					break;

				case SWT.END:
					index = proposalList.getItemCount() - 1;

					if (event.type == SWT.KeyDown)
						event.doit = false; // stop the event dispatching
					break;

				default:
					// lock and modifier keys keep the popup open
					if (keyCode != SWT.CAPS_LOCK && keyCode != SWT.NUM_LOCK
							&& keyCode != SWT.MOD1 && keyCode != SWT.MOD2
							&& keyCode != SWT.MOD3 && keyCode != SWT.MOD4) {
						// Other non-character keys, such as Left or the function keys, close the
						// popup.
						close();
					}
					return;
				}

				if (index >= 0) {
					selectProposal(index);
				}
			} else {
				switch (key) {
				case SWT.CR:
				case SWT.LF:
					event.doit = false;
					// Enter accepts the highlighted proposal, or just closes the popup when
					// nothing is selected.
					if (getSelectedProposal() != null) {
						acceptSelection();
					} else {
						close();
					}
					break;
				case SWT.TAB:
					event.doit = false;
					getShell().setFocus();
					break;

				case SWT.ESC:
					event.doit = false;
					close();
					break;
				}
			}
		}
	}
}
