/*
 * Checks both modes of the VIQR decoder on the same words: marked letters and the crossed d, then
 * plain letters with marks dropped.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TextCodecTest
{
	@Test
	public void viqrBecomesVietnameseLettersOrPlainLetters()
	{
		TextCodec codec = new TextCodec();
		codec.vietnamese = true;
		assertEquals("Đồng ý", codec.decode("DDo^`ng y'"));
		assertEquals("Người dùng", codec.decode("Ngu+o+`i du`ng"));
		assertEquals("Cài đặt - Tra cứu danh bạ", codec.convert("Ca`i dda(.t - Tra cu+'u danh ba."));
		// Dots after a consonant are not tones and stay as they are.
		assertEquals("Loading...", codec.decode("Loading..."));
		codec.vietnamese = false;
		assertEquals("Dong y", codec.decode("DDo^`ng y'"));
		assertEquals("Nguoi dung", codec.decode("Ngu+o+`i du`ng"));
		assertEquals("Cai dat - Tra cuu danh ba", codec.convert("Ca`i dda(.t - Tra cu+'u danh ba."));
	}
}
