package app.game;

import core.util.Timing;
import app.ui2.Drawables;
import app.ui2.SkinUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * Panel que muestra estado de los jugadores en el juego.
 * 
 * Para partidas vs humano: Nombre y Victorias
 * Para partidas vs IA: Nombre y Victorias
 * Para puzzles: Nombre y movimientos
 * 
 *    (F)(A) JUGADOR1: 99      (F)(A) JUGADOR2: 99     Ficha, avatar, nombre y victorias
 */
public class PlayerPanel {

	private static final Color highlightColor = new Color (0x404040AA);
	private static final Color	idleColor = new Color (0xFF40408A);
	private static final Color	dimColor = new Color(0x90E06AFF);
	private static final Color	warnColor = new Color(0xFFC107FF);
	private static final Color	criticalColor = new Color(0xE91E63FF);
	private static final Color	activeColor = new Color(0xEABB00FF);
	private static final Color	errorColor = new Color(0xFF0048FF);
	private static final Color	clearColor = new Color(0x000000FF);

	GameContext context;
	Skin skin;
	Assets atlas;
	Rectangle bounds;
	Table table;
	
	Label[]		nameLabels,		// Nombre de cada jugador, resaltado si es su turno
				valueLabels;	// Para mostrar el número de victorias actual
				
	Image[]		baseImages,		// Barritas de fondo
				barImages,		// Barritas de tiempo (cuando hay reloj)	
				iconImages;		// Icono de estado de conexión de cada jugador
	
	boolean compact = false;
	
	// Tiempo de partida que consume cada jugador
	private int			activePlayer = 0,	// Jugador con el reloj en marcha (1 o 2), 0 ninguno
						durationMs=0,
						offsetMs =0;
	private long 		startTime = 0;
	
	
	/**
	 * Llamarlo desde la actualización. Si el reloj no está en marcha, no hace nada.
	 * Si no, actualiza la barrita de tiempo del jugador activo.
	 */
	public void updateAnimation () {
		// si el reloj se ha iniciado y hay uno habilitado: 1 o 2
		if (startTime > 0 && activePlayer != 0 && barImages != null && barImages[activePlayer-1] != null) {
			// Wall-clock time since start() plus offsetMs. A clock resumed with time already used
			// therefore starts partly drained.
			int elapsed =  (int)(System.currentTimeMillis()-startTime) + offsetMs;
			float remain = 1 - Timing.ease(durationMs, elapsed);	// 0 Means less time
			// remain is kept within [0.02, 1], so the bar never vanishes and never grows past its
			// base. Example: base 200 px and remain 0.3 give a 60 px bar in warnColor.
			if (remain < 0.02f) remain = 0.02f;
			else if (remain > 1) remain = 1;
			// La barrita se hace más estrecha y el color va cambiando según el tiempo se acerca a 0
			Color colorTime = dimColor;
			// Below 0.15 the bar uses criticalColor, below 0.45 warnColor, otherwise dimColor.
			if (remain < 0.15) colorTime = criticalColor;
			else if (remain < 0.45) colorTime = warnColor;
			float width = baseImages[activePlayer-1].getWidth();
			barImages[activePlayer-1].setWidth(width * remain);
			barImages[activePlayer-1].setColor(colorTime);
			// With the 0.02 floor this fires only in the last stretch of the clock. The base keeps
			// idleColor until reset() restores highlightColor.
			if (remain <= 0.03f) baseImages[activePlayer-1].setColor(idleColor);
		}
	}
	
	/**
	 * Stops the clock and restores the bars. durationMs and offsetMs are kept until the next
	 * start().
	 */
	public void reset () {
		startTime = 0;
		activePlayer = 0;
		if (barImages != null) for (Actor b : barImages) if (b != null) {
			b.setVisible(false);
		}
		if (baseImages != null) for (Actor b : baseImages) if (b != null) {
			b.setColor(highlightColor);
		}
	}
	
	/**
	 * playerActive 1 or 2 starts that player's clock. A value of 0 or less leaves everything
	 * stopped after reset().
	 */
	public void start (int playerActive, int durationMs, int offsetMs) {
		reset();
		if (playerActive > 0) {
			this.durationMs = durationMs;
			this.offsetMs = offsetMs;
			activePlayer = playerActive;			// Barrita o conectando
			startTime = System.currentTimeMillis();
			if (barImages != null && barImages[activePlayer-1] != null) {
				barImages[activePlayer-1].setVisible(true);
			}
			// Draws the first frame now instead of waiting for the next update.
			updateAnimation();
		}
	}

	/**
	 * Guarda las referencias y dibuja una sombra bajo el panel
	 */
	public void setup (GameContext context, Skin skin, Table table, 
								Rectangle actorsBounds, boolean compact) {
		this.context = context;
		this.skin = skin;
		this.atlas = context.getAssets();
		bounds = actorsBounds;
		this.table = table;
		this.compact = compact;
		// In compact mode the shadow grows 10% of the height upward and 33% downward, so it also
		// covers the time bars drawn below bounds. Example: height 60 gives shades 6 and extra
		// 19.8.
		float shades = 0, extra = 0;	// sombras
		if (compact) {
			shades = bounds.height*0.1f;
			extra = bounds.height*0.33f;
		}
		// Unas sombras bajo el actor
		Image image = Drawables.solidRect(new Color(0x20206080), bounds.x, bounds.y - extra, 
										  bounds.width, bounds.height + shades + extra);
		table.addActor(image);
	}
	
	/**
	 * Dibuja imagen de wifi de desconectando o alert de comunicaciones
	 * @param playerId 1 o 2
	 * @param state 0 oculto, 1 conectando, 2 error
	 * @param disconnected true lo muestra siempre, en negro
	 */
	public void setIconState (int playerId, int state, boolean disconnected) {
		// Ids outside 1..2 are ignored. The icons exist only after refresh() has run in compact
		// mode.
		if (playerId < 1 || playerId > 2) return;
		Actor actor = iconImages[playerId-1];
		if (state == 0 && !disconnected) actor.setVisible(false);
		else {
			// disconnected wins over state and always uses clearColor.
			Color color = disconnected ? clearColor : state == 1 ? activeColor : errorColor;
			actor.setVisible(true);
			actor.setColor(color);
		}
	}
	/**
	 * Se crea la estructura la primera vez, luego se muestra lo especificado
	 * @param state estado de la partida
	 */
	public void refresh (GameState state) {
		// Mode 3 is a puzzle: only the first player slot is built and updated.
		boolean puzzle = state.mode == 3;	// 1 para puzzle, 2 versus
		int count = puzzle ? 1:2;
		// Widgets are built only on the first call. Later calls just rewrite text, so the layout
		// keeps the player count and compact flag from that first state.
		if (nameLabels == null || valueLabels == null) {
			nameLabels = new Label[2];	// Máx números
			valueLabels = new Label[2];
			baseImages = new Image[2];
			barImages = new Image[2];
			iconImages = new Image[2];
			float height = bounds.getHeight() * 0.84f;
			float y = bounds.y + bounds.getHeight()/2 - height/2;
			// Width left for a name in each half. Example: an 800x50 bounds gives height 42 and
			// flag 46.2, so 400 - 42 - 46.2 - 13.86 = 297.94, less the width of "99" when wins are
			// shown.
			float maxAvatarWidth = bounds.width/2 - height;
			float imgWidth = height * 1.1f;
			maxAvatarWidth -= imgWidth;
			maxAvatarWidth -= height*0.33f; 
			if (!compact && !puzzle) {
				// Para ancho máximo para nombre del jugador
				maxAvatarWidth -= SkinUtils.textWidth(skin, "label_outline", "99");
			}
			for (int i=0; i < count; i++) {
				float x = bounds.x + (bounds.width/2) * i + context.unitLarge/4;
				if (compact) {	// 2 barritas
					float barY = bounds.y - bounds.height * 0.23f;
					float barWidth = bounds.width * 0.45f;
					float barHeight = Math.max(bounds.height * 0.18f, context.unitLarge/4);
					Image baseBarImage = Drawables.solidRect(Color.WHITE, x, barY, barWidth, barHeight);
					baseBarImage.setColor(highlightColor);
					table.addActor(baseBarImage);
					Image barImage = Drawables.solidRect(Color.WHITE, x, barY, barWidth, barHeight);
					barImage.setColor(dimColor);
					barImage.setVisible(false);
					table.addActor(barImage);
					baseImages[i] = baseBarImage;
					barImages[i] = barImage;
					float iconSize = barHeight * 4.5f;
					Image icon = Drawables.regionImage(context.getAssets().uiControlsAtlas.findRegion("icon_wifi"), 0, 0, iconSize, iconSize);
					SkinUtils.centerOn(icon, baseImages[i]);
					table.addActor(icon);
					icon.setVisible(false);
					iconImages[i] = icon;
				}
				// Reads players[i] before the length check further down, so the first state must
				// already hold count players.
				String avatarRegion = state.players[i].avatar;
				String name = state.players[i].name;
				Image flag = new Image (atlas.getDiscRegion(i+1));
				flag.setSize(imgWidth, imgWidth);
				flag.setPosition(x, y - height * 0.050000012f);
				table.addActor(flag);
				x += imgWidth;
				Image avatar = new Image (atlas.getAvatarRegion(avatarRegion));
				avatar.setSize(height, height);
				avatar.setPosition(x, y);
				table.addActor(avatar);
				x += height;
				Label nameLabel = new Label(name + (compact ? "" : ":"), context.getSkin(), "label_outline");
				nameLabel.setFontScale(0.75f);
				nameLabel.pack();
				nameLabel.setX(x + context.unitLarge/4);
				SkinUtils.fitText(nameLabel, maxAvatarWidth);
				SkinUtils.alignVertically(nameLabel, avatar);
				table.addActor(nameLabel);
				nameLabels[i] = nameLabel;
				x += nameLabel.getWidth();
				String value = puzzle || compact ? "" :  state.players[i].wins+"";
				Label label1 = new Label(value, context.getSkin(), puzzle ? "label_small" : "label_outline");
				if (!puzzle) {
					label1.setFontScale(0.75f);
					label1.pack();
				}
				label1.setX(x + context.unitLarge);
				SkinUtils.alignVertically(label1, avatar);
				table.addActor(label1);
				valueLabels[i] = label1;
			}
		}
		PathTracker pt = state.turns;
		// Without a turn tracker or exactly two players, the text set during the build stays as it
		// is.
		if (pt == null || state.players == null || state.players.length != 2) return;
		// Se resalta el jugador al que le toca
		boolean gameActive = (pt.getStatus() == 0);
		for (int i=0; i < count; i++) {
			// Highlights the player whose number equals pt.sideToMove, and only while status is 0.
			boolean toMove = gameActive && pt.sideToMove == i+1;
			// libGDX colour markup, where "[]" restores the previous colour. It is drawn as colour
			// only when the font has markup enabled.
			String color = toMove ? "[#90FF90]" : "[#FFFFFF]";
			String name = state.players[i].name;
			String wins = state.players[i].wins+"";
			nameLabels[i].setText(color + name + (compact ? "":":") + "[]");
			if (!puzzle) {
				// In compact mode the wins label stays empty. In puzzles it shows the move limit
				// instead.
				if (!compact) valueLabels[i].setText(color +  wins + "[]");
			} else valueLabels[i].setText("(" + context.getString("puzzles_moves1") + " " + 
													 state.rules.limit + " " + context.getString("puzzles_moves2") + ")");
		}
	}

	/**
	 * Crea una réplica del juego con pocos actores, para slider en menú
	 */
	public void buildPreview(GameState state, TextureRegion region1, TextureRegion region2) {
		boolean puzzle = state.mode == 3;	// 1 para puzzle, 2 versus
		int count = puzzle ? 1:2;
		if (nameLabels == null || valueLabels == null) {
			nameLabels = new Label[2];	// Máx números
			valueLabels = new Label[2];
			baseImages = new Image[2];
			barImages = new Image[2];
			iconImages = new Image[2];
			float height = bounds.getHeight() * 0.84f;
			float y = bounds.y + bounds.getHeight()/2 - height/2;
			float width = bounds.width;
			float imgWidth = height * 1.1f;
			if (!compact && !puzzle) {
				// Para ancho máximo para nombre del jugador
				SkinUtils.textWidth(skin, "label_outline", "99");
			}
			for (int i=0; i < count; i++) {
				float x = bounds.x + (bounds.width/2) * i + context.unitLarge/4;
				String avatarRegion = state.players[i].avatar;
				Image flag = new Image (i == 0 ? region1 : region2);
				flag.setSize(imgWidth, imgWidth);
				flag.setPosition(x, y - height * 0.050000012f);
				table.addActor(flag);
				x += imgWidth;
				Image avatar = new Image (atlas.getAvatarRegion(avatarRegion));
				avatar.setSize(height, height);
				avatar.setPosition(x, y);
				table.addActor(avatar);
			}
		}
	}
}
