package app.online.protocol;

import app.ui.AppContext;
import app.util.StringUtils;

/**
 * Chat messages come as tags such as "[3]". Ids 1 to 8 are text phrases, while 101 and up are
 * named icons.
 */
public class Emoticons {
	
	/**
	 * Mensajes predefinidos, con su texto en inglés y en español.
	 * Se obtienen por indice mediante {@link Emoticons#idAt(int)}.
	 */
	private static final Emoticon[] textEmoticons = {
		new Emoticon(1, "Hi!", "¡Hola!"),
		new Emoticon(2, "Good Luck!", "¡Buena suerte!"),
		new Emoticon(3, "Well played!", "¡Bien jugado!"),
		new Emoticon(4, "Good game!", "¡Buena partida!"),
		new Emoticon(5, "Thank you!", "¡Gracias!"),
		new Emoticon(6, "Wow!", "¡Ohhh!"),
		new Emoticon(7, "Oops :(", "Vaya :("),
		new Emoticon(8, "See you soon.", "Hasta pronto.")
	};	

	/**
	 * La lista de emoticonos, con el nombre de cada uno.
	 */
	public static final Emoticon[] emoticons = {
			new Emoticon(101, "emo01"),	
			new Emoticon(102, "emo02"),	
			new Emoticon(103, "emo03"),	
			new Emoticon(104, "emo04"),	
			new Emoticon(109, "emo09"),	
			new Emoticon(106, "emo06"),	
			new Emoticon(107, "emo07"),	
			new Emoticon(108, "emo08")	
		};

	/**
	 * Comprueba si la cadena es un emote, y si lo es, devuelve lo que hay que escribir
	 */
	public static String expandText(AppContext ctx, String text) {
		// Anything shorter than "[n]" cannot be a tag and is returned unchanged.
		if (StringUtils.isEmpty(text) || text.length()<3) {
			return text;
		}

		if (text.charAt(0) == '[' && text.charAt(text.length()-1) == ']') {
			int		emoteId = StringUtils.toInt(text.substring(1,text.length() - 1));
			if (emoteId > 0) {
				// An id not in textEmoticons yields "", so "[99]" expands to an empty string.
				text = localizedText(ctx, emoteId);
			}
		}
		
		return text;
	}

	/**
	 * Comprueba si la cadena es un emote, y si lo es, devuelve el nombre del emoticono
	 */
    public static String emoticonName(String text) {
		if (StringUtils.isEmpty(text) || text.length()<3) {
			return text;
		}

		// Any bracketed text becomes "" unless its id matches an icon. For example, "[101]" gives
		// "emo01" and "[3]" gives "".
		if (text.charAt(0) == '[' && text.charAt(text.length()-1) == ']') {
			int		emoteId = StringUtils.toInt(text.substring(1,text.length() - 1));
               
               text = "";
               
               for (Emoticon s : emoticons) {
                     if (s.id == emoteId) {
                           text = s.text;
                           break;
                     }
               }
		}
		
		return text;
	}

	/**
	 * Obtiene el id del mensaje en cada indice del conjunto
	 */
	public static int idAt(int index) {
		// Out-of-range indexes return 0, which is no valid id.
		if (index < 0 || index >= textEmoticons.length) {
			return 0;
		}
		return textEmoticons[index].id;
	}
	
	/**
	 * El número de elementos que tiene el conjunto de mensajes
	 */
	public static int count() {
		return textEmoticons.length;
	}
	
	public static String localizedText(AppContext ctx, int id) {
		return localizedTextForLanguage(ctx.getLanguage(), id);
	}

    public static String localizedTextForLanguage(String lang, int id) {
		int		i = 0;
		while (i<textEmoticons.length) {
			Emoticon em = textEmoticons[i];
			
			if (em.id == id) {
				String text;
				if (lang.equals("es")) {
					text = em.textEs;
				}
				else if (lang.equals("pt")) {
					text = em.textPt;
				}
				else {
					text = em.text;
				}
				
				// A missing translation falls back to English. textPt is never set by either
				// constructor, so "pt" always shows English.
				return (StringUtils.isEmpty(text))? em.text : text;
			}			
			
			i++;
		}
		
		// An unknown id gives "" rather than null.
		return "";
	}
	
	/**
	 * Obtiene la etiqueta de texto del mensaje a partir de su id
	 */
	public static String toEmoticonTag(int code) {
		return "[" + code + "]";
	}
	
	
	/**
	 * Informacion de cada texto de dialogo comun 
	 */
	public static class Emoticon {
		public int		id;
		public String	text;
		public String	textEs;
		public String	textPt;

		public Emoticon(int id, String text) {
			this.id = id;
			this.text = text;
			this.textEs = null;
			this.textPt = null;
		}

		public Emoticon(int id, String text, String textEs) {
			this.id = id;
			this.text = text;
			this.textEs = textEs;
			this.textPt = null;
		}
	}
}
