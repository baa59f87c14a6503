/*
 * Shows a popup leaderboard that asks the server for player statistics and lays them out as a
 * scrollable table. buildContent sizes the dialog from the stage, draws a loading state through
 * rebuild(null) and then calls reload. The reply to that request is parsed and passed back to
 * rebuild. The header rows (mode toggle, country picker, time-frame tabs, previous/next arrows)
 * each change the shared filter and call reload, so every answer clears contentTable and recreates
 * all rows. The inner row classes read the dialog's caches, filter, server and strings directly,
 * which is why they are non-static inner classes.
 */
package app.ui.dialog;

import app.ui2.PopupDialog;

import app.online.challenge.ChallengeFilter;
import app.online.challenge.ChallengeList;
import app.online.protocol.ErrorMessages;
import app.online.protocol.ServerApi;
import app.ui.AppContext;
import app.ui.CountryNames;
import app.ui.ResultListener;
import app.ui.Strings;
import app.ui2.DrawableCache;
import app.ui2.RegionCache;
import app.ui2.SkinUtils;
import app.util.StringUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

/** Display ranking table with top N players.
 *
 */
public class RankingDialog extends PopupDialog {

    /** Current app */
    private AppContext context;

    /** Resolve avatars */
    private RegionCache avatars;

    /** Resolve flags */
    private RegionCache flags;

    /** Background drawables */
    private DrawableCache drawables;

    /** Scrollable player list */
    private ScrollPane listPane;

    /**
     * Set in buildContent and used afterwards by rebuild for the spacer height and by pickCountry
     * to show the picker, so neither may run before buildContent.
     */
    private Stage stage;

    /** Usable width */
    private float dialogWidth = 600;

    /** Cached main panel */
    private Table contentTable;

    /** Result callback */
    private ResultListener callback;

    /** Current ranking filter. */
    private ChallengeFilter filter = new ChallengeFilter();

    /**
     * Taken from ServerApi.getInstance() in the constructor; it sends the stats requests and
     * supplies the user id and profile.
     */
    private ServerApi server;

    /**
     * Unit suffixes for the score column; the constructor replaces these defaults with localized
     * strings before any row is built.
     */
    private String pointsUnit = "points";

    private String gamesUnit = "games";

    private String winsUnit = "wins";

    /**
     * List backing the country picker; the constructor prepends extra entries to what load
     * returns.
     */
    private CountryNames countries;

    /**
     * Loads the country list and then prepends a global entry with an empty id at index 0. When
     * the user's profile has a country, it also puts that country's name with a color markup
     * prefix at index 1 and a blank entry at index 2. For a profile country "FR" the picker starts
     * with the global caption, the user's own country and an empty separator, followed by the
     * loaded list.
     */
    public RankingDialog(AppContext c, String title, ResultListener listener) {
        super( title , c.getSkin() , "dialog" );
        this.context = c;
        this.callback = listener;
        this.avatars = new RegionCache( context.getAssets().getAvatarAtlas() );
        this.flags = new RegionCache( context.getAssets().getFlagAtlas() );
        this.drawables = new DrawableCache();
        this.server = ServerApi.getInstance();
        // The filter starts from its reset state, so the first request uses the default mode,
        // scope and dates.
        this.filter.reset();
        this.pointsUnit = Strings.localize(c, Strings.pointsUnit );
        this.gamesUnit = Strings.localize(c, Strings.gamesUnit );
        this.winsUnit = Strings.localize(c, Strings.winsUnit );
        this.countries = new CountryNames();
        this.countries.load(c,false);
        // add global rankings
        final String globalLabel = "- " + Strings.localize(c, Strings.global).toUpperCase() + " -";
        this.countries.entries.add(0, new CountryNames.Entry(globalLabel, ""));
        // add user-specific
        final String countryId = server.getUserProfile().country;
        // An empty or missing profile country skips both extra entries, leaving only the global
        // entry in front of the loaded names.
        if (!StringUtils.isEmpty(countryId)){
            final String countryName = "[#80FF80]"+this.countries.nameOf(countryId);
            this.countries.entries.add(1,new CountryNames.Entry(countryName, countryId));
            this.countries.entries.add(2,new CountryNames.Entry("",""));
        }

    }

    /**
     * Synchronized so that reloads started from different clicks cannot interleave their request
     * setup. The filter is copied, so later clicks that change filter do not alter this
     * request, and the response is parsed against the same snapshot.
     */
    private synchronized void reload(){
        // Snapshot taken before sending; the same object is later handed to ChallengeList.parse,
        // so the parsed state matches the request even if filter has changed by then.
        final ChallengeFilter val = new ChallengeFilter(this.filter);
        this.server.requestStats(val, "", new ServerApi.ResponseCallback(){
            // Shows the error through ErrorMessages in every case; only for error code 21 is the
            // listener's onDone also called, and the dialog itself is not hidden here.
            @Override
            public void onError(int errorCode, String message) {
                ErrorMessages.showError(callback, context,errorCode, message);
                if( errorCode == 21 ){
                    callback.onDone();
                }
            }

            // On success the reply is parsed against the snapshot and the current user id, then
            // rebuild redraws the whole table and copies the parsed state back into filter.
            @Override
            public void onSuccess(String response) {
                ChallengeList stats = ChallengeList.parse(val, response, server.getUserId());
                rebuild( stats );
            }
        });
    }

    /** Scroll to player */
    private void scrollToPlayer(){
        if( this.listPane != null ){
            // Row actors are named "player."+id in rebuild, so this lookup finds the current
            // user's row only when that user is in the loaded entries; otherwise nothing scrolls.
            Actor aux = this.listPane.findActor( "player."+ServerApi.getInstance().getUserId() );
            if( aux != null ) {
                // Scrolls so that a region dialogWidth wide and half as tall, starting at the
                // row's y, becomes visible; with dialogWidth 600 that is a 600 by 300 area.
                this.listPane.scrollTo(0, aux.getY(), this.dialogWidth, this.dialogWidth / 2);
            }
        }
    }

    /** Display dialog and return immediately */
    public static void openFor(AppContext c, Stage stage, String title, ResultListener onResponse ){
        // Returns right after show; the only later contact with the caller is through the
        // listener, for example onDone on error code 21.
        final RankingDialog dial = new RankingDialog(c,title, onResponse);
        dial.show(stage);
    }

    /**
     * A null result draws the loading state. A non-null result first copies its state into
     * filter, so the headers and the next request all follow what the server
     * answered. This relies on buildContent having created contentTable first.
     */
    private void rebuild(ChallengeList res){
        // A null result leaves filter untouched and only redraws with the loading message.
        if( res != null ){
            this.filter.copyFrom( res.state );
        }
        // Every rebuild discards the previous header rows and list before adding new ones, so the
        // sections are always recreated in the same order.
        if( this.contentTable != null ) this.contentTable.clearChildren();
        final Skin skin = this.getSkin();
        final float pad = this.context.getAssets().getSettings().unitLarge/4;
        final SpriteDrawable border = drawables.get( 0x202020A0 );
        final Table internal = new Table( skin );
        this.contentTable.setBackground( border );
        final float paneWidth = this.dialogWidth;
        // Base unit for the section heights: five default font heights per player row, with the
        // header, tab row and arrow row taking a quarter, a third and two thirds of it.
        final float rowHeight = SkinUtils.getFontHeight( skin,"default")*5;

        // header label depends on the ranking mode
        final String hdrLabel = Strings.localize(this.context,(res!=null&&res.state.mode!= 0) ? Strings.gamesLeaderboard :Strings.pointsLeaderboard)+":";

        // mode & scope section
        final SortHeader hdr = new SortHeader( skin );
        hdr.populate( paneWidth, rowHeight*(1f/4), hdrLabel );
        hdr.setBackground( border );
        hdr.align(Align.top);
        this.contentTable.add(hdr).padBottom(pad).align(Align.top);
        this.contentTable.row();
        hdr.pack();

        // yoffs adds up the height of every section added so far, so that the spacer below can
        // fill what the stage height leaves over.
        float yoffs = 0f + hdr.getHeight();
        // date section
        final String[] opts = new String[]{
            Strings.localize(this.context,Strings.day),
            Strings.localize(this.context,Strings.week),
            Strings.localize(this.context,Strings.month),
            Strings.localize(this.context,Strings.year)
        };
        final OptionRow quickTimeFrames = new OptionRow(skin);
        quickTimeFrames.populate( paneWidth, rowHeight*0.33f, opts );
        quickTimeFrames.setBackground( border );
        this.contentTable.add(quickTimeFrames).padBottom(pad);
        this.contentTable.row();
        quickTimeFrames.pack();

        yoffs += quickTimeFrames.getHeight();

        // navigation section
        String menudata = "-";
        // The navigation text stays "-" while loading and when the total is zero. Otherwise it can
        // start with a finished line when the list is closed, then shows the user's position and
        // the total.
        if( res != null && res.total > 0){
                final String closedDetails = res.closed? "( "+ Strings.localize(this.context,Strings.finished).toUpperCase()+" )\n" : "";
                // A selectedRank of zero shows the not-applicable text; a found rank is shown as
                // is; otherwise the count of rows read is shown with a ">" prefix, so read 100
                // gives ">100".
                String yourPos = res.selectedRank==0 ? Strings.localize(context,Strings.notApplicable) : res.found? StringUtils.formatNumber(res.selectedRank): ">"+StringUtils.formatNumber(res.read);
                // When totalUnavailable is set, the total gets a "+" prefix, e.g. "+1,000" style
                // text instead of an exact count.
                menudata = closedDetails + Strings.localize(this.context,Strings.yourPosition)+": "+yourPos+" "+Strings.localize(this.context,Strings.of)+" "+(res.totalUnavailable?"+":"")+StringUtils.formatNumber(res.total);
        }
        final ArrowRow menu = new ArrowRow(skin);
        menu.populate( paneWidth, rowHeight*0.66f,
            context.getAssets().getUiAtlas().findRegion("arrow_left"),
            context.getAssets().getUiAtlas().findRegion("arrow_right"),
            Strings.localize(context,Strings.ranking)+": "+filter.dates.describe(),
            menudata
        );
        menu.setBackground( border );
        this.contentTable.add(menu);
        this.contentTable.row();
        menu.pack();
        yoffs += menu.getHeight();


        // Each entry becomes one PlayerRow named after its id, which is what scrollToPlayer
        // searches for.
        if( res != null && !res.isEmpty() ){
            for(int k=0; k < res.entries.size(); k++) {
                final ChallengeList.ChallengeEntry p =  res.entries.get(k);
                final PlayerRow row = new PlayerRow( skin );
                row.populate( paneWidth, rowHeight, res, k );
                row.setName("player."+p.id);
                internal.row();
                internal.add(row).width( paneWidth );
                row.pack();
                yoffs += row.getHeight();
            }
        } else {
            // A null result shows the loading text and an empty result shows the no-data text,
            // both in a block two row heights tall.
            final String alert = Strings.localize(this.context,res==null?Strings.loadingData:Strings.noData);
            final Label lab = new Label( alert , skin , "label_tiny" );
            lab.setAlignment( Align.center );
            internal.row();
            internal.add( lab ).width( paneWidth ).height( rowHeight*2 );
            internal.row();
            yoffs += rowHeight*2;
        }

        // Fills the rest of the stage height with an empty table so the list area does not
        // collapse when there are few rows. For a stage 1000 high, sections adding up to 400 and a
        // row height of 50 it gives 1000 - 400 - 100 = 500; when the result is zero or negative no
        // spacer is added.
        final float padding = this.stage.getHeight() - yoffs - rowHeight*2;
        if( padding > 0 ){
            internal.row();
            internal.add(new Table()).size( paneWidth , padding );
        }

        final ScrollPane scroll = new ScrollPane( internal , skin , "scrollpane_transparent" );
        this.contentTable.add( scroll ).width( paneWidth );
        // Only vertical scrolling is allowed; rows are fixed at paneWidth.
        scroll.setScrollingDisabled(true,false);
        // Kept so scrollToPlayer can search the current list; each rebuild replaces it.
        this.listPane = scroll;

    }

    @Override
    public void buildContent(Stage stage) {
        this.stage = stage;
        final float screenWidth = stage.getWidth();
        final float screenHeight = stage.getHeight();
        final float pad = this.context.getAssets().getSettings().unitLarge;
        if( screenWidth > screenHeight ){
            this.dialogWidth = screenWidth * 0.75f;
        } else {
            this.dialogWidth = screenWidth * 0.92f;
        }
        // Rounded to whole units so the row and cell widths derived from it start from an integral
        // value.
        this.dialogWidth = Math.round( this.dialogWidth );
        this.pad( pad );
        this.padTop(3*pad);
        final Skin skin = this.getSkin();
        this.add(this.contentTable = new Table( skin ) ).expand().fill();
        this.row();
        final Table actionRow = new Table(skin);
        this.add(actionRow);
        // Draws the loading state at once; the real table only replaces it when the request
        // started by reload below gets an answer.
        this.rebuild(null);

        final TextButton continueBtn = new TextButton(Strings.localize(context, Strings.close),skin,"button_big");

        continueBtn.addListener( new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Closing only hides the dialog; the listener is not called here.
                RankingDialog.this.hide();
            }
        });

        // The button width follows the computed dialogWidth, so it must be added after dialogWidth
        // is set above.
        actionRow.add(continueBtn)
            .size( this.dialogWidth * 0.95f , continueBtn.getHeight()*1.1f )
            .padTop(pad/4)
            .expand().padLeft(pad).padRight(pad);

        actionRow.row();

        this.reload();

    }

    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Opens a picker over the stage stored by buildContent, using the country list built in the
     * constructor.
     */
    public void pickCountry(){

        new CountryPickerDialog( this.context,
            this.countries,
        new CountryPickerDialog.EntryListener(){

            @Override
            public void onSelected(String name) {
                // The chosen string becomes the filter country. SortHeader shows it in green in
                // place of the global caption.
                filter.country = name;
                // A new request is sent with the changed filter; the header only shows the new
                // country after its response is rebuilt.
                reload();
            }

        }).show(this.stage);

    }

    /**
     * Navigation row with a back arrow, a two-line caption and a forward arrow, split 15%, 70% and
     * 15% of the box width.
     */
    public class ArrowRow extends Table {

        Skin skin;

        public ArrowRow(Skin skin) {
            super(skin);
            this.skin = skin;
        }

        public void populate(float boxWidth, float boxHeight,TextureRegion leftIcon, TextureRegion rightIcon, String label,String sub){
            // Adds nothing when either text is null, leaving an empty row.
            if( label == null || sub == null ) return;
            final float unit = RankingDialog.this.context.getAssets().getSettings().unitLarge;
            final float pad = unit/4;
            final float leftWidth = boxWidth * (0.15f);
            final float midWidth = boxWidth * (0.70f);
            final float iconSize = Math.min( leftWidth * 0.95f , boxHeight * 0.95f );
            // Both arrows are drawn at two default font heights rather than at the box height.
            final float textSize = SkinUtils.getFontHeight( this.skin,"default")*2f;

            final Table left = new Table();
            final Table middle = new Table();
            final Table right = new Table();
            add( left ).width( leftWidth );
            add( middle ).width( midWidth );
            add( right ).width( leftWidth );

            final Image leftImg = new Image( new TextureRegionDrawable(leftIcon) );
            leftImg.setSize( textSize, textSize );
            leftImg.setScaling(Scaling.fill);
            left.add( leftImg ).height( textSize ).pad( unit );


            final Label title = new Label( label ,skin,"label_small");
            title.setWidth( leftWidth );
            title.setWrap(true);
            title.setAlignment( Align.center);
            middle.add( title ).width( midWidth * 0.95f ).pad( pad );
            middle.row();
            final Label sublabel = new Label( sub , skin , "label_small" );
            // The second caption line, position and total, uses the highlight color.
            sublabel.setColor( HIGHLIGHT_COLOR );
            sublabel.setWidth( leftWidth );
            sublabel.setWrap(true);
            sublabel.setAlignment(Align.center);
            middle.add( sublabel ).width(midWidth * 0.95f).pad( pad );

            final Image rightImg = new Image( new TextureRegionDrawable( rightIcon ) );
            rightImg.setSize( textSize , textSize );
            rightImg.setScaling( Scaling.fill );
            right.add( rightImg ).height( textSize ).pad( unit );
            this.setTouchable( Touchable.enabled );

            // left quarter goes back, right quarter goes forward, middle scrolls to the user
            this.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    final float width = getWidth();
                    // Clicks are split by the row's current width: with width 600, x 100 gives -1
                    // since it is at most 150, x 500 gives +1 since it is at least 450, and x 300
                    // gives 0.
                    int increase = x <= 0.25 * width ? -1 : x >= 0.75 * width ? +1 : 0;
                    if( increase == 0 ){
                        // scroll to the user's row
                        scrollToPlayer();
                    } else {
                        // Moves the date period by one step back or forward and requests it; the
                        // caption changes only after the response.
                        filter.dates.shift( increase );
                        reload();
                    }
                }
            });
            this.pad(pad);
        }

    }

    /**
     * A row of time-frame tabs of equal width. The tab matching filter.dates.selected gets an
     * underline bar.
     */
    public class OptionRow extends Table {

        Skin skin;

        public OptionRow(Skin skin) {
            super(skin);
            this.skin = skin;
        }

        /**
         * Splits the width evenly among the options, so four tabs in a 600 box are 150 each.
         */
        public void populate(float boxWidth, float boxHeight, String[] options){
            if( options == null ) return;
            final SpriteDrawable b2 = drawables.get( 0xFFFFFFDD );
            final float pad = RankingDialog.this.context.getAssets().getSettings().unitLarge/4;
            final float cWidth = boxWidth/options.length;
            for(int k=0; k < options.length; k++) {
                // Tabs map to modes in reverse order: the first tab (day) is mode 4 and the fourth
                // (year) is mode 1.
                final int index = 4-k;
                final Table cell = new Table();
                add( cell ).width( cWidth );
                final Label label = new Label(options[k], skin, "label_small");
                label.setAlignment(Align.center);
                cell.add(label).width(cWidth);

                cell.row();

                final Table active = new Table();
                // The underline bar is drawn only under the tab whose mapped index equals
                // filter.dates.mode; the others get an empty table of the same size to keep the
                // rows aligned.
                if( index == filter.dates.mode ) active.setBackground( b2 );
                cell.add(active).width(cWidth).height( pad ).pad( pad );

                cell.setTouchable( Touchable.enabled );
                cell.addListener( new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Selects the clicked tab's mode and requests it; the underline moves only
                        // after the rebuild.
                        filter.dates.setMode( index );
                        reload();
                    }
                });
            }
            this.pad( pad );
        }

    }

    /**
     * Header row with two clickable parts: the left 70% shows the leaderboard label and toggles
     * the ranking mode, the right 30% shows the scope and opens the country picker.
     */
    public class SortHeader extends Table {

        Skin skin;

        public SortHeader(Skin skin) {
            super(skin);
            this.skin = skin;
        }

        public void populate(float boxWidth, float boxHeight,String label){
            final float pad = RankingDialog.this.context.getAssets().getSettings().unitLarge;
            final float asize = SkinUtils.getFontHeight( skin,"default")*1f;

            final Table data = new Table();
            final Table domain = new Table();
            add(data).width(boxWidth * 0.70f);
            add(domain).width(boxWidth * 0.30f);

            final Label description = new Label(label,this.skin,"label_small");
            description.setAlignment(Align.center);
            data.add(description);

            final Image ico = new Image( new TextureRegionDrawable( RankingDialog.this.context.getAssets().getUiAtlas().findRegion("triangledown")));
            ico.setScaling(Scaling.fill);
            data.add( ico ).size(asize,asize).pad(pad/2);
            data.setTouchable( Touchable.enabled );

            data.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Toggles the mode on the live filter and reloads; rebuild then picks the
                    // games or points caption from the returned state.
                    filter.toggleMode();
                    reload();
                }
            });

            String rankingDescription = Strings.localize(context,Strings.global).toUpperCase();
            boolean userDefined = false;
            // A non-empty filter.country replaces the global caption, in the default label style
            // instead of the tiny one.
            if( !StringUtils.isEmpty(filter.country) ){
                rankingDescription = "[#80FF80]"+filter.country+"";
                userDefined = true;
            }
            final Label labelx = new Label( rankingDescription , skin , userDefined ? "default" : "label_tiny");
            labelx.setAlignment(Align.center);
            domain.add(labelx);

            final Image icox = new Image( new TextureRegionDrawable( context.getAssets().getUiAtlas().findRegion("triangledown")));
            icox.setScaling(Scaling.fill);
            domain.add( icox ).size(asize,asize).pad(pad/2);

            domain.setTouchable( Touchable.enabled );
            domain.addListener( new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    pickCountry();
                }
            });

            this.pad( pad/4 );

        }

    }

    public class PlayerRow extends Table {

        Skin skin;

        public PlayerRow(Skin skin) {
            super(skin);
            this.skin = skin;
        }

        /**
         * The ChallengeList parameter is named context and hides the dialog's field, so the
         * dialog's AppContext is reached through RankingDialog.this.context.
         */
        public void populate(float boxWidth, float boxHeight, ChallengeList context, int position){
            if(context == null) return;
            final int[] COLORS = MEDAL_COLORS;
            final ChallengeList.ChallengeEntry candidate = context.entries.get(position);
            final boolean isLogin =  (server.getUserId() == candidate.id);
            final TextureRegion img = avatars.get( candidate.avatar );
            final TextureRegion flag = flags.get( candidate.country );
            // Background priority: alternating shades by even or odd position, then the login
            // color for the user's own row, then a medal color by rank once the list is closed,
            // each later rule overriding the earlier one.
            SpriteDrawable bg = drawables.get( position % 2 == 0 ? 0x60606060 : 0xAAAAAA60 );
            if( isLogin ){
                bg = drawables.get( 0x259B2460 );
            }
            // Rank is one-based, so rank 2 in a closed list takes MEDAL_COLORS[1].
            if( context.closed && candidate.rank <= COLORS.length){
                bg =  drawables.get(COLORS[(candidate.rank)-1]);
            }
            if( bg != null){
                this.setBackground( bg );
            }
            final float pad = RankingDialog.this.context.getAssets().getSettings().unitLarge;
            // Column shares are 10%, 12%, 48% and 26% of boxWidth, leaving 4% unassigned.
            final float cWidth1 = boxWidth * 0.1f;
            final float cWidth2 = boxWidth * 0.12f;
            final float cWidth3 = boxWidth * 0.48f;
            final float cWidth4 = boxWidth * 0.26f;
            final float imgSize = SkinUtils.getFontHeight( skin,"default")*3f;
            final Table cell1 = new Table();
            final Table cell2 = new Table();
            final float nsize = pad/4;
            final Table cell3 = new Table();
            final Table cell4 = new Table();
            final float p2 = pad/2;
            add( cell1 ).width( cWidth1 );
            add( cell2 ).width( cWidth2 );
            add( cell3 ).width( cWidth3 );
            add( cell4 ).width( cWidth4 );

            // slot 1 (position)
            if( context.closed && candidate.rank >= 1 && candidate.rank <= 3){
                // display medal
                final Image medal = new Image( new TextureRegionDrawable( RankingDialog.this.context.getAssets().getUiAtlas().findRegion("medal"+candidate.rank) ) );
                medal.setSize( imgSize , imgSize );
                medal.setScaling( Scaling.fill );
                cell1.add( medal ).height( imgSize );
            } else {
                // Ranks above 100 use the tiny label style.
                final Label lab = new Label( StringUtils.formatNumber( candidate.rank )  , skin , (candidate.rank > 100?"label_tiny":"default") );
                cell1.add( lab );
            }

            // slot 2 (avatar)
            if( img != null ){
                final Image avatarImg = new Image( new TextureRegionDrawable(img) );
                avatarImg.setSize( imgSize, imgSize );
                avatarImg.setScaling( Scaling.fill);
                cell2.add( avatarImg ).height( imgSize );
            }

            // slot 3 (description)
            final Label author = new Label( candidate.nick , this.skin , "label_outline" );
            // Text is first fitted to 90% of the name column, then wrapped at the full column
            // width.
            SkinUtils.fitText(author , cWidth3*0.9f );
            author.pack();
            author.setWidth( cWidth3 );
            author.setWrap(true);
            if( isLogin ){
                author.setColor( HIGHLIGHT_COLOR );
            }
            // Without a flag the name gets the bottom padding the flag row would otherwise
            // provide.
            cell3.add( author ).width( cWidth3 * 0.95f ).padLeft( pad ).padRight( p2 ).padTop( p2 ).padBottom(flag==null?pad:0);
            if( flag != null) {
                final float flagSize = imgSize * 0.45f;
                final Image flagImg = new Image( new TextureRegionDrawable(flag) );
                flagImg.setSize( flagSize,flagSize);
                flagImg.setScaling( Scaling.fill );
                cell3.row();
                cell3.add( flagImg ).size( flagSize ).left().padLeft(pad).padBottom( nsize );
            }

            // slot 4 (score)
            String pts = StringUtils.formatNumber( candidate.points ) +" "+pointsUnit;
            String games =StringUtils.formatNumber( candidate.games )+" "+gamesUnit;
            // In any mode other than zero the games line comes first and the points line second,
            // matching the games leaderboard caption.
            if( context.state.mode != 0 ){
                // exchange games / points
                final String aux = pts; pts = games; games = aux;
            }
            final String coeff =  "( "+candidate.formatScore()+" )";
            final Label detail = new Label( pts  , this.skin , "label_tiny" );
            detail.setWidth( cWidth4 );
            detail.setWrap(true);
            detail.setAlignment(Align.center);
            cell4.add( detail ).width( cWidth4 * 0.95f ).padLeft(nsize).padRight(nsize);
            final Label detail2 = new Label( games , this.skin , "label_tiny" );
            detail2.setWidth( cWidth4 );
            detail2.setWrap(true);
            detail2.setAlignment( Align.center);
            detail2.setColor(SUBTLE_COLOR);
            cell4.row();
            cell4.add( detail2 ).width( cWidth4 * 0.95f ).padLeft(nsize).padRight(nsize);
            // The third line with the formatted score appears only when winsKnown is set.
            if( candidate.winsKnown ) {
                final Label detail3 = new Label(coeff, this.skin, "label_tiny");
                detail3.setWidth(cWidth4);
                detail3.setWrap(true);
                detail3.setAlignment(Align.center);
                detail3.setColor(ALERT_COLOR);
                cell4.row();
                cell4.add(detail3).width(cWidth4 * 0.95f).padLeft(nsize).padRight(nsize);
            }


            this.setTouchable( Touchable.enabled );
            this.pad( nsize );


        }

    }

    /**
     * One color per medal rank, indexed by rank minus one, used as row backgrounds in closed
     * lists.
     */
    private final static int[] MEDAL_COLORS = new int[]{0xFF980060,0xFFC10760,0xFFDB3B60};

    /**
     * Used for the navigation subtitle and for the current user's nickname.
     */
    private static final Color HIGHLIGHT_COLOR = new Color(0x8BC34AFF);

    /**
     * Used for the second score line in each player row.
     */
    private static final Color SUBTLE_COLOR = Color.LIGHT_GRAY;

    /**
     * Used for the formatted score line shown when wins are known.
     */
    private static final Color ALERT_COLOR = new Color(0xB8D400FF);

}
