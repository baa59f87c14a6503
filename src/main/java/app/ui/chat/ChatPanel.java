/*
 * Builds an in-game chat panel from absolutely positioned scene2d actors. It has a scrolling
 * message log above a bottom row of Send, preset-toggle, emoticon-toggle, options and close
 * controls, plus two hidden button grids: localized preset phrases and emoticon icons. init lays
 * everything out from the panel's current size and must run before any method that touches the
 * log, grids or options label, since it creates them. Outgoing text or emoticon tags go to the
 * ChatListener and are echoed into the log through addTextRow or appendInfoRow, and setEntries
 * fills the log from a list. The mode field decides whether sending is refused, limited to
 * presets, or also open to typed text. At most one grid is open at a time, with the log shrunk to
 * make room for it.
 */
package app.ui.chat;

import app.util.StringUtils;
import app.PlatformInput;
import app.online.protocol.Emoticons;
import app.ui.AppContext;
import app.ui.ResultListener;
import app.ui.Strings;
import app.ui.dialog.OpponentOptionsDialog;
import app.ui2.ButtonStyles;
import app.ui2.Drawables;
import app.ui2.LabelFactory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class ChatPanel extends Table {

	private AppContext context;
	private ResultListener resultListener;
	private Skin skin;

	/**
	 * Only stores the context and skin; nothing is laid out until init.
	 */
	public ChatPanel(AppContext context, ResultListener resultListener) {
		super(context.getSkin());
		this.context = context;
		this.resultListener = resultListener;
		this.skin = context.getSkin();
	}

	/**
	 * Backdrop colour filled behind the whole panel in init.
	 */
	public static final Color panelColor = new Color(176);
	public static final Color labelColor = Color.WHITE;

    private ScrollPane contentScroll;

    /**
     * Log height with both grids closed, set in init from the panel height.
     */
    private float panelHeight;

    /**
     * Height taken from the log while the preset grid is open; secondGridHeight does the same for
     * the emoticon grid.
     */
    private float gridHeight;
    private float secondGridHeight;

    /**
     * After any toggle at most one of these is true, because each toggle method closes the other
     * grid before opening its own.
     */
    private boolean presetsOpen;
    private boolean emoticonsOpen;
    private Label statusLabel;
    private ChatListener listener;
    private String title;

    private float padding;
    private float unit;
    private float halfUnit;
    private float quarterUnit;
    private float eighthUnit;
    private float contentWidth;
    private Table contentTable;
    private ArrayList<TextButton> presetButtons = new ArrayList<TextButton>();

    private ArrayList<TextButton> emoticonButtons = new ArrayList<TextButton>();
    private ArrayList<Image> emoticonIcons = new ArrayList<Image>();

    /**
     * Appends one wrapped label row to the log after passing the text through the settings' expand
     * step. Type 0 is an untitled notice in the small label style; types 1 and 2 prefix the title,
     * each with its own colour markup tag; any other type yields an empty label. The width leaves
     * room inside the scroll pane: with contentWidth 600 and unit 40 the label is 600 - 40 - 10 =
     * 550 wide. Callers refresh the layout afterwards through updateContentLayout.
     */
    private void addTextRow(int type, String title, String text) {
	    String localizedText = context.getAssets().getSettings().expand(text);
	    
	    String msg = "";
	    
	    if (type == 0) {
	        msg = "[#EE4040]" + localizedText + "[]";
	    } else if (type == 1) {
	        msg = "[#80FF80]" + title + ": []" + localizedText;
	    }
	    else if (type == 2) {
	        msg = "[#A0A0FF]" + title + ": []" + localizedText;
	    }

	    Label label = new Label(msg, skin, type == 0 ? "label_small" : "default");
	    label.setWrap(true);
	    contentTable.add(label)
                .padLeft(quarterUnit).padRight(quarterUnit).padBottom(quarterUnit)
                    .width(contentWidth - unit - quarterUnit);
	    contentTable.row();
    }

    /**
     * Appends a row holding the coloured title followed by the named emoticon image from the
     * emoticon atlas, three small units square. A blank name adds nothing at all, and a missing
     * atlas or region adds no visible row.
     */
    private void appendInfoRow(int type, String title, String icon) {
        if (StringUtils.isBlank(icon)) return;
	
        String msg = "";
	
        if (type == 0) {
            msg = "[#EE4040]" + "" + "[]";
        } else if (type == 1) {
            msg = "[#80FF80]" + title + ": []";
        }
        else if (type == 2) {
            msg = "[#A0A0FF]" + title + ": []";
        }
        
        TextureAtlas atlas = context.getAssets().getEmoticonAtlas();
        
        if (atlas != null) {
        		TextureAtlas.AtlasRegion tex = atlas.findRegion(icon);
        		
        		if (tex != null) {
		        float iconSize = context.getAssets().getSettings().unitSmall * 3;

		        Table tt = new Table();
		        Label label = new Label(msg, skin, "default");
		        
		        Image image = new Image(tex);
	    
		        tt.add(label);
		        tt.add(image).size(iconSize, iconSize);
		        tt.left();
		        
		        contentTable.add(tt)
				        .padLeft(quarterUnit).padRight(quarterUnit).padBottom(quarterUnit)
				        .width(contentWidth - unit - quarterUnit);
			    contentTable.row();
        		}
        }
        
	    contentTable.row();
    }

    private void onCloseClicked() {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Flips the preset grid; opening it first closes the emoticon grid so the two never overlap.
     * The log is resized to panelHeight, or panelHeight minus gridHeight, and repositioned so its
     * top edge stays one padding below the panel top while its bottom moves up above the grid.
     */
    private void presetToggleClicked() {
        if (!presetsOpen && emoticonsOpen) {
            emoticonsToggleClicked();
        }

        presetsOpen = !presetsOpen;
        float h;
        if (!presetsOpen) {
            h = panelHeight;
        } else {
            h = panelHeight - gridHeight;
        }

        contentScroll.setSize(contentWidth, h);
        contentScroll.setPosition(padding,  getHeight() - contentScroll.getHeight() - padding);

        for (TextButton t : presetButtons) {
            t.setVisible(presetsOpen);
        }

        // scene2d's y axis points up, so scrolling to y 0 shows the bottom of the log, where the
        // newest rows are.
        if (presetsOpen) {
            contentScroll.scrollTo(0, 0, 0, 0);
        }
    }

    /**
     * Mirrors presetToggleClicked for the emoticon grid, also showing or hiding the icons kept
     * beside the buttons.
     */
    private void emoticonsToggleClicked() {

        if (!emoticonsOpen && presetsOpen) {
            presetToggleClicked();
        }

        emoticonsOpen = !emoticonsOpen;

        float h;

        if (!emoticonsOpen) {
            h = panelHeight;
        } else {
            h = panelHeight - secondGridHeight;
        }
        contentScroll.setSize(contentWidth, h);
        contentScroll.setPosition(padding, getHeight() - contentScroll.getHeight() - padding);

        for (TextButton  t : emoticonButtons) {
            t.setVisible(emoticonsOpen);
        }

        for (Image  t : emoticonIcons) {
            t.setVisible(emoticonsOpen);
        }

        if (emoticonsOpen) {
            contentScroll.scrollTo(0, 0, 0, 0);
        }
    }

    /**
     * Toggling the preset grid twice leaves presetsOpen as it was but re-runs the resize,
     * repositioning and scroll-to-bottom, so new rows come into view. If the emoticon grid was
     * open, the first call closes it, so it is always closed after this.
     */
    private void updateContentLayout() {
        presetToggleClicked();
        presetToggleClicked();
    }

    /**
     * Modes 0 and 1 only print a notice into the log. Mode 2 closes both grids and prompts for
     * free text, which is passed through StringUtils.truncate with a limit of 150 and sent only if
     * not blank. Any other mode value does nothing.
     */
    private void onSendClicked() {
        if (mode == 0) {
            addTextRow(0, "", Strings.localize(context, Strings.chatDisabled));
            updateContentLayout();
        }
        else if (mode == 1) {
            addTextRow(0, "", Strings.localize(context, Strings.customMessagesValidatedOnly));
            updateContentLayout();
        }
        else if (mode == 2) {
            if (presetsOpen) presetToggleClicked();
            if (emoticonsOpen) emoticonsToggleClicked();

            showTextInput(new Input.TextInputListener() {
                @Override
                public void input(String text) {

                    String msg = StringUtils.truncate(text, 150);

                    if (!StringUtils.isBlank(msg)) {
                        sendMessage(msg);
                    }
                }

                @Override
                public void canceled() {

                }
            });
        }
    }

    /**
     * Uses the platform's own text prompt when the context supplies one, and otherwise libGDX's
     * built-in dialog, both with the localized title and empty default text and hint.
     */
    public void showTextInput(Input.TextInputListener listener) {
        String title = Strings.localize(context, Strings.messageToSend);

        PlatformInput pi = context.getPlatform();

        if (pi == null) {
            Gdx.input.getTextInput(listener, title, "", "");
        } else {
            pi.showTextInput(listener, title, "", "");
        }
    }

    /**
     * Sending rule, set by init and forced to 0 by lockChat: 0 refuses every send, 1 allows the
     * preset and emoticon buttons but not typed text, and 2 allows both.
     */
    private int mode = 0;

    /**
     * Shared by the buttons of both grids. Outside mode 0 it sends the emoticon tag for the id,
     * then closes whichever grid is open.
     */
    private void onPresetClicked(final int id) {
	    if (mode == 0) {
            addTextRow(0, "", Strings.localize(context, Strings.chatDisabled));
            updateContentLayout();
        } else {
            String item = Emoticons.toEmoticonTag(id);
            sendMessage(item);

            if (presetsOpen) presetToggleClicked();
            if (emoticonsOpen) emoticonsToggleClicked();
        }
    }

    /**
     * Reports the raw message to the listener first, then echoes it locally under this panel's
     * title. When expanding emoticons leaves only blanks, the message is treated as a lone
     * emoticon and shown as an image row, or not at all if no emoticon name is found.
     */
    private void sendMessage(String msg) {
        if (listener != null) {
            listener.onSend(msg);
        }

        String tmp = Emoticons.expandText(context, msg);
        
        if (StringUtils.isBlank(tmp)) {
	        String name = Emoticons.emoticonName(msg);
	    	    
        		if (!StringUtils.isBlank(name)) {
                appendInfoRow(1, title, name);
            }
        } else {
            addTextRow(1, title, tmp);
        }

        updateContentLayout();
    }

    /**
     * The first choice reports onAddFriend, the second onBlockUser.
     */
    private void onOptionsClicked() {
	    OpponentOptionsDialog.show(context, getStage(), new OpponentOptionsDialog.ChoiceListener() {
            @Override
            public void onFirstChoice() {
                if (listener != null)
                    listener.onAddFriend();
            }

            @Override
            public void onSecondChoice() {
                if (listener != null)
                    listener.onBlockUser();
            }
        });
    }

    ArrayList<Integer> presetIndices = new ArrayList<Integer>();

    /**
     * Replays a list of phrases into the log, using the type 1 colour for enabled items and type 2
     * for the others. A null or empty list adds nothing but still refreshes the layout.
     */
    public void setEntries(ArrayList<PhraseItem> entries) {
	    if (entries != null && entries.size() > 0) {
		    for (final PhraseItem item : entries) {
            		final String tmp = Emoticons.expandText(context, item.key);
		    
            		if (StringUtils.isBlank(tmp)) {
		        String name = Emoticons.emoticonName(item.key);
		        
		        if (!StringUtils.isBlank(name)) {
                    appendInfoRow(item.enabled ? 1 : 2, item.label, name);
                }
            } else {
                addTextRow(item.enabled ? 1 : 2 , item.label, tmp);
            }
        }
    }

    updateContentLayout();

    }

    /**
     * key holds the raw text or emoticon tag, and label the speaker title shown before it.
     */
    public static class PhraseItem {
        public boolean enabled;
        public String label = "";
        public String key = "";
    }

    /**
     * onSend receives the unexpanded message before it is echoed, onDismiss comes from the X
     * button, and onAddFriend and onBlockUser come from the options dialog.
     */
    public static interface ChatListener {
	    void onAddFriend();
	    void onBlockUser();
	    void onDismiss();
	    void onSend(String msg);
	}
	
	/**
	 * Lays out the whole panel from its current size, so the panel must be sized before this call;
	 * every position is absolute and nothing is laid out again on resize. With unitLarge 40,
	 * padding is 20 and quarterUnit 10. right puts the close button in the top corner and the
	 * options label in the bottom corner; otherwise both sit in the bottom row, with options left
	 * of close.
	 */
	public void init(String title, int mode, boolean right, ChatListener listener) {
        this.title = title;

        this.mode = mode;

        this.listener = listener;

        float smallUnit = context.getAssets().getSettings().unitSmall;
        float unit = context.getAssets().getSettings().unitLarge;
        
        this.unit = unit;
        this.halfUnit = unit / 2;
        this.quarterUnit = unit / 4;
        this.eighthUnit = unit / 8;

		padding = halfUnit;

		float w = getWidth();
		float h = getHeight();

        // Orientation comes from the screen, not the panel, and selects taller rows and two preset
        // columns in portrait.
        boolean portrait = Gdx.graphics.getWidth() < Gdx.graphics.getHeight();

		addActor(Drawables.solidRect(panelColor, 0, 0, w, h));

		float buttonWidth = context.getAssets().getSettings().unitLarge * 10;
		float rowHeight = smallUnit * (portrait ? 3 : 2.5f);

		TextButton btnSend = new TextButton(Strings.localize(context, Strings.send), skin, "button_normal");
		ButtonStyles.apply(btnSend, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, context.getAssets().getUiAtlas());
		btnSend.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onSendClicked();
			}
		});

		btnSend.setSize(buttonWidth, rowHeight);
		btnSend.setPosition(padding,  padding);

		addActor(btnSend);

        TextButton btnChat = new TextButton("", skin, "button_normal");

        ButtonStyles.apply(btnChat, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, context.getAssets().getUiAtlas());

        btnChat.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presetToggleClicked();
            }
        });

        // Both toggle buttons are 1.25 row heights wide and follow Send from left to right, one
        // padding apart.
        float wt = rowHeight * 1.25f;
        btnChat.setSize(wt, rowHeight);
        btnChat.setPosition(btnSend.getX() + btnSend.getWidth() + padding, padding);

        addActor(btnChat);

        Actor chatIcon = LabelFactory.addIcon(btnChat, context.getAssets().getUiAtlas().findRegion("butchat"), 1.0f, 0.5f, 0.5f);
        addActor(chatIcon);

        {
            TextButton btn = new TextButton("", skin, "button_normal");

            ButtonStyles.apply(btn, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, context.getAssets().getUiAtlas());

            btn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    emoticonsToggleClicked();
                }
            });

            btn.setSize(wt, rowHeight);
            btn.setPosition(btnChat.getX() + btnChat.getWidth() + padding, padding);

            addActor(btn);

            Actor iconEmoticon = LabelFactory.addIcon(btn, context.getAssets().getUiAtlas().findRegion("butemoji"), 1.0f, 0.5f, 0.5f);

            addActor(iconEmoticon);
        }

		final TextButton btnCancel = new TextButton("X", skin, "button_normal");
		ButtonStyles.apply(btnCancel, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, context.getAssets().getUiAtlas());
		btnCancel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onCloseClicked();
			}
		});

		btnCancel.setSize(rowHeight, rowHeight);

		if (right) {
			btnCancel.setPosition(w - btnCancel.getWidth() - padding, h - btnCancel.getHeight() - padding);
		} else {
			btnCancel.setPosition(w - btnCancel.getWidth() - padding, padding);
		}
			
		addActor(btnCancel);

		statusLabel = new Label(Strings.localize(context, Strings.optionsDots), skin, "label_tiny");
		statusLabel.setColor(labelColor);
		statusLabel.setAlignment(Align.center);
		statusLabel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onOptionsClicked();
			}
		});

		// The label keeps its text width plus one padding and is slightly shorter than the row.
		statusLabel.setSize(statusLabel.getWidth() + padding, rowHeight * 0.9f);

        if (right) {
		    statusLabel.setPosition(w - statusLabel.getWidth() - padding, padding);
        }
        else {
            // Leaves three paddings between the label and the close button.
            statusLabel.setPosition(w - btnCancel.getWidth() - padding * 3 - statusLabel.getWidth(), padding);
        }

		addActor(statusLabel);

		gridHeight = 0;

		// A part-filled last row counts as a whole one: 10 entries in 4 columns give 3 rows.
		float columns = portrait ? 2 : 4;
		float rows = (float) Math.ceil(Emoticons.count() / columns);

        float x = padding;
        float y;
        // Shares the panel width among the columns after padding on both outer sides and between
        // them: w 800, padding 20 and 4 columns give (800 - 100) / 4 = 175.
        float bw = (w - padding * (columns + 1)) / columns;
        float bh = 1.6f * smallUnit;

        // Buttons fill from the top row down, so y starts rows - 1 button heights above the lowest
        // row, which sits one padding above the Send row. With 10 presets in 4 columns the rows
        // sit 2, 1 and 0 button heights up, and the last row holds buttons 8 and 9.
        y = btnSend.getY() + btnSend.getHeight() + padding + bh * (rows - 1);

		for (int i = 0; i < Emoticons.count(); i++) {
		    final int id = Emoticons.idAt(i);

			TextButton btn = new TextButton(Emoticons.localizedText(context, id), skin, "button_normal");

			ButtonStyles.applyFont(btn, "fonttiny");
			ButtonStyles.apply(btn, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, context.getAssets().getUiAtlas());
			btn.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					onPresetClicked(id);
				}
			});

			btn.setSize(bw, bh);
			btn.setPosition(x, y);

			addActor(btn);
            presetButtons.add(btn);

			x += padding + bw;

			// columns is a float, so this is a float remainder; it is zero after every columns-th
			// button, which starts a new row.
			if ((i + 1) % columns == 0) {
				x = padding;
				y -= bh;
			}
		}

		// Reserves one padding plus every preset row while the grid is open.
		gridHeight = padding + bh * rows;

		// Second grid: emoticon icons, eight per row

        x = padding;
        // Eight icon buttons per row with half-padding gaps, capped below at 3 small units wide in
        // portrait and 4 in landscape.
        bw = (w - padding - padding / 2 * 8f) / 8f;
        bh = 2.5f * smallUnit;
        y = btnSend.getY() + btnSend.getHeight() + padding + bh * 0;

        secondGridHeight = 0;

        bw = Math.min(bw, (portrait ? 3f : 4f)  * smallUnit);

        for (int i = 0; i < Emoticons.emoticons.length; i++) {
            final int id = Emoticons.emoticons[i].id;

            TextButton btn = new TextButton("", skin, "button_normal");
            ButtonStyles.apply(btn, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, context.getAssets().getUiAtlas());

            btn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onPresetClicked(id);
                }
            });

            btn.setSize(bw, bh);
            btn.setPosition(x, y);

            addActor(btn);

            // The icon is found in the emoticon atlas by the entry's text and kept in
            // emoticonIcons, so the toggle shows and hides it with its button.
            Image icon = LabelFactory.addIcon(btn, context.getAssets().getEmoticonAtlas().findRegion(Emoticons.emoticons[i].text), 0.95f, 0.5f, 0.5f);

            emoticonButtons.add(btn);
            emoticonIcons.add(icon);

            x += bw + padding / 2;

            if ((i + 1) % 8f == 0) {
                x = padding;
                y -= bh;
            }
        }

        // Only one row height plus padding is reserved for this grid.
        secondGridHeight = padding + bh;

		float pc = padding * 2;
		contentWidth = w - pc;
		contentTable = new Table(skin);
		
		// This is the space above the bottom row: the panel height less the Send row and three
		// paddings (bottom, between and top). With h 600, rows 45 high and padding 20, the result
		// is 495.
		panelHeight = h - btnSend.getHeight() - padding * 3;

		contentScroll = new ScrollPane(contentTable, skin, "scrollpane_transparent");
		// Only vertical scrolling; rows are already sized to fit the content width.
		contentScroll.setScrollingDisabled(true, false);

		contentScroll.setSize(contentWidth, panelHeight - gridHeight);
		contentScroll.setPosition(padding, h - contentScroll.getHeight() - padding);

		addActor(contentScroll);

        Table contentTableInner = new Table();
        // A 10-wide blank first row almost as tall as the initial viewport, placed ahead of every
        // message row.
        contentTable.add(contentTableInner).size(10f, contentScroll.getHeight() - smallUnit * 2);
        contentTable.row();

        // In the right layout the close button lies inside the scroll pane's area. A z-index past
        // the last child moves it to the end of the child list, so it is drawn over the pane and
        // hit before it.
        if (right) btnCancel.setZIndex(9999);

        // The toggles flip their flag, so setting each to true first makes the call close its
        // grid, hide its buttons and size the log to panelHeight.
        presetsOpen = true;
        presetToggleClicked();

        emoticonsOpen = true;
        emoticonsToggleClicked();

        if (mode == 0) lockChat();
    }

	/**
	 * Forces mode 0, so Send and the grids only print the disabled notice, and greys out the
	 * options label and stops it taking touches. Needs init to have created statusLabel.
	 */
	public void lockChat() {
        mode = 0;
	    statusLabel.setTouchable(Touchable.disabled);
        statusLabel.setColor(Color.DARK_GRAY);
    }
}
