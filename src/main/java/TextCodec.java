/**
 * Turns Vietnamese text written in VIQR (a vowel, then "(" "^" or "+" for its shape, then
 * ' ` ? ~ . for its tone; DD/dd for the crossed d) into Unicode letters, or, when vietnamese is
 * false, into the same letters without their marks.
 */
public final class TextCodec
{
	public boolean vietnamese = false;

	private static final String TONES = "'`?~.";
	// A vowel and its shape mark, each followed by the letter they make
	private static final String SHAPES = "a(ăa^âe^êo^ôo+ơu+ưA(ĂA^ÂE^ÊO^ÔO+ƠU+Ư";
	private static final String BASES = "aăâeêioôơuưyAĂÂEÊIOÔƠUƯY";
	// One row per letter of BASES: the letter without tone, then with each tone of TONES
	private static final String[] FORMS = {
		"aáàảãạ", "ăắằẳẵặ", "âấầẩẫậ", "eéèẻẽẹ", "êếềểễệ", "iíìỉĩị",
		"oóòỏõọ", "ôốồổỗộ", "ơớờởỡợ", "uúùủũụ", "ưứừửữự", "yýỳỷỹỵ",
		"AÁÀẢÃẠ", "ĂẮẰẲẴẶ", "ÂẤẦẨẪẬ", "EÉÈẺẼẸ", "ÊẾỀỂỄỆ", "IÍÌỈĨỊ",
		"OÓÒỎÕỌ", "ÔỐỒỔỖỘ", "ƠỚỜỞỠỢ", "UÚÙỦŨỤ", "ƯỨỪỬỮỰ", "YÝỲỶỸỴ"};

	public final String decode(String text)
	{
		StringBuffer out = new StringBuffer(text.length());
		int i = 0;
		while (i < text.length())
		{
			char c = text.charAt(i++);
			// At the end of the text, next is 0, which matches no mark, so a final vowel takes no
			// shape or tone.
			char next = i < text.length() ? text.charAt(i) : 0;
			// DD, Dd and dd make the crossed d, but dD does not. Without vietnamese, only the
			// first letter is kept, so "DDo^`ng" gives "Dong".
			if ((c == 'D' && (next == 'D' || next == 'd')) || (c == 'd' && next == 'd'))
			{
				out.append(vietnamese ? (c == 'D' ? 'Đ' : 'đ') : c);
				i++;
			}
			else if ("aeiouyAEIOUY".indexOf(c) != -1)
			{
				char letter = c;
				// Only a plain vowel can start a match, and in SHAPES every plain vowel starts a
				// pair. So shape + 2 is always the letter that the pair makes.
				int shape = SHAPES.indexOf("" + c + next);
				if (shape != -1)
				{
					letter = SHAPES.charAt(shape + 2);
					// The shape mark is consumed, and the character after it is the one tested as
					// a tone.
					next = ++i < text.length() ? text.charAt(i) : 0;
				}
				// A '.' right after a vowel is read as the dot-below tone, so "ba." gives "bạ".
				// With no tone, tone is -1 and column 0, the toneless letter, is taken. For
				// example, "o+`" gives row 8 "ơớờởỡợ" and tone 1, so charAt(2) = 'ờ'.
				int tone = TONES.indexOf(next);
				if (tone != -1)
				{
					i++;
				}
				out.append(vietnamese ? FORMS[BASES.indexOf(letter)].charAt(tone + 1) : c);
			}
			else
			{
				out.append(c);
			}
		}
		return out.toString();
	}

	public final String[] decode(String[] texts)
	{
		String[] out = new String[texts.length];
		for (int i = 0; i < texts.length; i++)
		{
			out[i] = decode(texts[i]);
		}
		return out;
	}

	/** Text drawn on a canvas goes through the same conversion. */
	public final String convert(String text)
	{
		return decode(text);
	}
}
