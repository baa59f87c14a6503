/*
 * Reads a localized changelog text file into ChangelogEntry objects and shows them in a scrolling
 * popup. loadEntries turns each line into an entry title, heading or item by its first character,
 * adding color markup. show chooses a mode. In auto mode it compares the stored last-seen version
 * with the current VERSION, keeps only entries whose titles compare newer, and shows a thanks
 * message plus a button that reopens the full log. In manual mode it shows every entry view-only.
 * hide records the current version only for the auto dialog, so the same update is not announced
 * twice.
 */
package app.ui.dialog;

import core.game.bridge.TaggedLog;
import app.ui.AppContext;
import app.ui.Strings;
import app.ui2.PopupDialog;
import app.util.StringUtils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.util.ArrayList;

public class ChangelogDialog extends PopupDialog {
	//-- UI context
	final AppContext context;
	TextureAtlas atlas;

	boolean viewOnly;
	CloseListener closeListener = null;
	ArrayList<ChangelogEntry> entries;

	/**
	 * =========================================================================
	 *
	 * Single changelog entry 
	 *
	 * =========================================================================
	 */

	public static class ChangelogEntry {
		public String title;
		public String heading;
		public ArrayList<String> items;

		ChangelogEntry (String title) {
			this.title = title;
			this.heading = "";
			this.items = new ArrayList<String>();
		}
	}

	/**
	 * =========================================================================
	 *
	 * Listener invoked by the changelog button before the dialog hides.
	 *
	 * =========================================================================
	 */

	@FunctionalInterface
	public interface CloseListener {
		void onClose();
	}

	public ChangelogDialog (AppContext context, String title, boolean viewOnly, 
		ArrayList<ChangelogEntry> entries, CloseListener closeListener) {
		super(title, context.getSkin(), "dialog");

		this.context = context;
		this.atlas = context.getAssets().getUiAtlas();
		this.viewOnly = viewOnly;
		this.entries = entries;
		this.closeListener = closeListener;
	}


	/**
	 * Maps bold and italic tags to scene2d color markup, where [] restores the previous color;
	 * "<b>New</b>" becomes "[#FFEC27]New[]". Strings without '<' are returned unchanged.
	 */
	public static String htmlToMarkup (String str) {
		if (str.indexOf('<') == -1) return str;
		return str.replaceAll("<b>", "[#FFEC27]").replaceAll("</b>", "[]")
			.replaceAll("<i>", "[#EEEEFF]").replaceAll("</i>", "[]");
	}

	public static ArrayList<ChangelogEntry> loadEntries (AppContext context) {
		ArrayList<ChangelogEntry> entries = new ArrayList<ChangelogEntry>();
		//-- read logs
		String language = context.getLanguage();
		// Language "de" gives languages/changelog_de.txt; an empty language gives
		// languages/changelog.txt.
		String changeLogFile = "languages/changelog" + (!StringUtils.isEmpty(language) ? "_" + language : "") + ".txt";
		Application.ApplicationType appType = Gdx.app.getType();
		Application.ApplicationType iOS = Application.ApplicationType.iOS;
		BufferedReader reader = null;
		try {
			boolean isIos = appType == iOS;
			FileHandle file = Gdx.files.internal(changeLogFile);
			reader = new BufferedReader(file.reader("UTF-8"));

			String line = null;
			String lineTrim;
			ChangelogEntry lastEntry;
			while ((line = reader.readLine()) != null) {
				lineTrim = line.trim();
				//-- on iOS lines mentioning android are skipped
				if (lineTrim.isEmpty() || lineTrim.length() <= 1 || (isIos && lineTrim.toLowerCase().contains("android"))) continue;
				char firstCh = lineTrim.charAt(0);
				//-- new Entry
				if (firstCh == '$' && lineTrim.length() >= 3) {
					entries.add(new ChangelogEntry(lineTrim.substring(2).trim()));
					continue;
				}
				//-- heading
				if (firstCh == '%' && lineTrim.length() >= 3) {
					// Headings and items that appear before the first "$" line have no entry to
					// attach to and are discarded. A later heading overwrites an earlier one.
					lastEntry = null;
					if (entries.size() > 0) 
						lastEntry = entries.get(entries.size() - 1);
					if (lastEntry != null) {
						lastEntry.heading = "[#39AFFF]" + lineTrim.substring(2).trim().toUpperCase() + "[]";
					}
					continue;
				}
				//-- highlighted item
				if (firstCh == '_') {
					lastEntry = null;
					if (entries.size() > 0) 
						lastEntry = entries.get(entries.size() - 1);
					if (lastEntry != null) {
						lastEntry.items.add("[#39AFFF]" + htmlToMarkup(lineTrim.substring(2).trim()) + "[]");
					}
					continue;
				}
				//-- normal item
				if (firstCh == '!') {
					lastEntry = null;
					if (entries.size() > 0) 
						lastEntry = entries.get(entries.size() - 1);
					if (lastEntry != null) {
						lastEntry.items.add(htmlToMarkup(lineTrim.substring(2).trim()));
					}
					continue;
				}
				//-- list item
				if (firstCh == '*') {
					lastEntry = null;
					if (entries.size() > 0) 
						lastEntry = entries.get(entries.size() - 1);
					if (lastEntry != null) {
						lastEntry.items.add("[#39AFFF]*[] " + htmlToMarkup(lineTrim.substring(2).trim()));
					}
					continue;
				}
				//-- otherwise add as item to last entry
				lastEntry = null;
				if (entries.size() > 0) 
					lastEntry = entries.get(entries.size() - 1);
				if (lastEntry != null) {
					lastEntry.items.add(htmlToMarkup(lineTrim));
				}
			}	
		} catch (Exception ex) {
			TaggedLog.error("@@@MAIN", "ERROR:" + ex.getLocalizedMessage());
		} finally {
			// closeQuietly also copes with a reader that was never opened because the file could
			// not be read.
			StreamUtils.closeQuietly(reader);
		}
		return entries;
	}


	//-------------------------------------------------------------------------
	// UI setup
	//-------------------------------------------------------------------------

	public static void saveVersion (AppContext context) {
		// Flushed at once so the last-seen version survives if the app exits before preferences
		// are written elsewhere.
		String version = context.getString("VERSION");
		context.getPreferences().putString("log_last_version", version).flush();
	}

	/**
	 * In auto mode, a first run with no stored version only records the current one and shows
	 * nothing. An unchanged version also shows nothing. Manual mode leaves lastVersion null, so no
	 * entries are filtered out.
	 */
	public static void show (boolean autoMode, final AppContext context, final Stage stageRef) {
		boolean viewOnly = false;
		String version = context.getString("VERSION");
		String lastVersion = null;
		if (autoMode) {
			lastVersion = context.getPreferences().getString("log_last_version", "");
			if (StringUtils.isEmpty(lastVersion)) {
				saveVersion(context);
				return;
			}
			if (lastVersion.equals(version)) return;
		} else {
			viewOnly = true;
		}
		String title = context.getString("NAME") + "    v." + version;
		//-- read logs
		ArrayList<ChangelogEntry> entries = loadEntries(context);
		if (entries == null) return;
		//-- cleanup: keep only entries newer than the last seen version
		if (lastVersion != null && !viewOnly) {
			// Walks backwards so removing an entry does not shift the indices still to be visited.
			// With lastVersion "1.2" and titles "1.3", "1.2", "1.1", only entries where
			// compareVersions returns a positive value stay.
			for (int i = entries.size() - 1; i >= 0; i--) {
				ChangelogEntry entry = entries.get(i);
				int compare = StringUtils.compareVersions(entry.title, lastVersion);
				if (compare > 0) continue;
				entries.remove(i);
			}
		}
		// The close listener reopens the changelog in manual mode, so the button shows the
		// complete log view-only.
		new ChangelogDialog(context, title, viewOnly, entries, new CloseListener(){
			public void onClose () {
				show(false, context, stageRef);
			}
		}).show(stageRef);
	}

	@Override
	public void buildContent(final Stage stage) {
		final float width = stage.getWidth();
		final float height = stage.getHeight();
		final float unit = context.getAssets().getSettings().unitLarge;
		final float unitHalf = unit / 2f;
		final float unitQuart = unit / 4f;
		final float unitSm = unit / 8f;
		final float defaultSize = unit;
		pad(defaultSize);
		padTop(defaultSize * 3f);
		// Content width is 65% of the stage in landscape and 85% in portrait; a 1280 by 720 stage
		// gives 832.
		final float contentX = Math.round(width * ((width > height) ? 0.65f : 0.85f));
		final Skin uiSkin = getSkin();

		//-- create container
		final Table container = new Table(uiSkin);
		add(container).expand().fill();
		row();

		final Table footerControlsTable = new Table(uiSkin); 
		add(footerControlsTable);

		final String updateThanks = Strings.localize(context, Strings.updateThanks);
		final String changeLogLinkStr = Strings.localize(context, Strings.changeLogLink);
		final String close = Strings.localize(context, Strings.close);

		//-- Row 1
		final Table changeLogTable = new Table(uiSkin);

		// The thanks message appears only in the auto-mode dialog.
		if (!viewOnly) {
			Label thanksLabel = new Label(updateThanks, uiSkin, "default");
			thanksLabel.setWrap(true);
			thanksLabel.setColor(Color.GREEN);
			changeLogTable.add(thanksLabel).pad(unitQuart).width(contentX);
			changeLogTable.row();
		}
		if (entries != null) {
			for (ChangelogEntry entry : entries) {
				//-- heading
				Label titleLabel = new Label(entry.heading, uiSkin, "default");
				titleLabel.setWrap(true);
				changeLogTable.add(titleLabel).pad(unitQuart).width(contentX);
				changeLogTable.row();
				//-- items
				int itemsCount = entry.items.size();
				float padBottom = 0f;
				// Items are narrower than headings by one and a quarter units, which keeps them
				// inside the padding.
				float contentXFix = contentX - unit - unitQuart;
				for (int i = 0; i < itemsCount; i++) {
					String text = entry.items.get(i);
					Label itemLabel = new Label(text, uiSkin, "default");
					itemLabel.setWrap(true);
					// The last item of an entry gets a half-unit bottom pad to separate it from
					// the separator; the others get an eighth of a unit.
					padBottom = i == itemsCount - 1 ? unitHalf : unitSm;
					changeLogTable.add(itemLabel).padLeft(unitQuart).padRight(unitQuart).padBottom(padBottom).width(contentXFix);
					changeLogTable.row();
				}

				//-- separator
				Label separator = new Label("·   ·   ·    ", uiSkin, "label_small"); 
				separator.setAlignment(Align.center);
				separator.setColor(Color.LIGHT_GRAY);
				changeLogTable.add(separator).center().width(contentX);
				changeLogTable.row();
			}
		}

		//-- Add scroll pane
		ScrollPane scrollPane = new ScrollPane(changeLogTable, uiSkin);
		scrollPane.setScrollbarsOnTop(true);
		container.add(scrollPane);

		// Only vertical scrolling is allowed, because every label wraps at a fixed width.
		scrollPane.setScrollingDisabled(true, false);

		//-- Row 0
		if (!viewOnly && closeListener != null) {
			final Actor changeLogButton = new TextButton(changeLogLinkStr, uiSkin, "button_normal");
			changeLogButton.addListener( new ClickListener() {
				public void clicked (InputEvent e, float x, float y) {
					// onClose runs first, so the view-only dialog opens before this one hides and
					// saves the version.
					if (closeListener != null) closeListener.onClose();
					hide();
				}
			});
			footerControlsTable.add(changeLogButton).size(contentX, changeLogButton.getHeight() * 1.1f)
				.padTop(unitQuart).expand().padLeft(unitHalf).padRight(unitHalf);
			footerControlsTable.row();
		}

		//-- Row 1
		final Actor closeButton = new TextButton(close, uiSkin, "button_big");
		closeButton.addListener( new ClickListener() {
			public void clicked (InputEvent e, float x, float y) {
				hide();
			}
		});
		footerControlsTable.add(closeButton).size(contentX, closeButton.getHeight() * 1.1f)
			.padTop(unitQuart).expand().padLeft(unitHalf).padRight(unitHalf);
		footerControlsTable.row();
	}


	/**
	 * Closing the auto-mode dialog by either button marks the current version as seen. The
	 * view-only dialog never changes the stored value.
	 */
	public void hide () {
		super.hide();

		//-- save last version
		if (!viewOnly) saveVersion(context);
	}


}
