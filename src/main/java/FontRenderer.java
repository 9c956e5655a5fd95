/*
 * Draws and measures text either with the platform's default font or with a bitmap font cut from
 * one strip image, and wraps text into rows by measured width. Each character is mapped by
 * glyphIndex to a position in one of six offset tables, and as a side effect glyphIndex sets
 * fontIndex, the shared state that currentGlyphOffsets reads next, so every table lookup must
 * follow a glyphIndex call for the same character. getTextWidth and drawText walk a string the
 * same way, so measured widths match drawn advances, and wrapText uses those widths to split words
 * greedily before drawLines stacks the rows.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer {
	    private static Font font = Font.getDefaultFont();
	    public static final int MODE_SYSTEM = 100;
	    public static final int MODE_BIG = 101;
	    /**
	     * Bitmap font strip; each glyph is a column range of this image, with x positions given by
	     * the offset tables below.
	     */
	    private static Image fontImage = getFontImage();
	    /**
	     * Height of every bitmap glyph, taken from the whole strip, since drawText clips each
	     * glyph to the strip height at y.
	     */
	    private static int charHeight = getFontImage().getHeight();
	    /**
	     * Selects which offset table currentGlyphOffsets returns; written by every glyphIndex
	     * call.
	     */
	    private static int fontIndex = 0;
	    private static Image cachedFontImage = null;
	    /**
	     * Entry i is the left x of glyph i in the strip and entry i+1 its right edge, so a glyph
	     * is offsets[i+1] - offsets[i] pixels wide, e.g. index 0 here is 10 - 0 = 10 wide. By
	     * glyphIndex, set 0 serves upper-case Cyrillic, 1 lower-case Cyrillic, 2 and 3 Latin upper
	     * and lower case, 4 digits and space, 5 punctuation.
	     */
	    public static int[] glyphOffsets0 = {
	        0, 10, 20, 30, 38, 50, 60, 72, 82, 92, 
	        102, 111, 122, 134, 144, 155, 165, 175, 185, 195, 
	        205, 217, 228, 239, 249, 261, 274, 287, 300, 310, 
	        320, 334, 344, 354
	    };
	    public static int[] glyphOffsets1 = {
	        354, 362, 370, 378, 384, 393, 402, 412, 420, 428, 
	        436, 443, 451, 461, 469, 478, 486, 495, 504, 512, 
	        520, 532, 540, 549, 557, 569, 579, 589, 599, 607, 
	        615, 626, 634, 634
	    };
	    public static int[] glyphOffsets2 = {
	        643, 653, 663, 673, 683, 693, 703, 713, 723, 727, 
	        737, 746, 756, 768, 778, 789, 799, 810, 820, 830, 
	        840, 851, 862, 874, 885, 895, 895
	    };
	    public static int[] glyphOffsets3 = {
	        906, 914, 922, 930, 938, 947, 955, 963, 971, 975, 
	        981, 989, 993, 1003, 1011, 1020, 1027, 1035, 1043, 1051, 
	        1060, 1067, 1075, 1085, 1093, 1101, 1101
	    };
	    public static int[] glyphOffsets4 = {
	        1109, 1118, 1126, 1136, 1145, 1154, 1163, 1172, 1181, 1190, 
	        1200, 1200
	    };
	    public static int[] glyphOffsets5 = {
	        1200, 1211, 1216, 1230, 1230, 1242, 1252, 1265, 1273, 1284, 
	        1297, 1304, 1311, 1318, 1328, 1333, 1338, 1346, 1352, 1357, 
	        1361, 1367, 1373, 1381, 1390, 1398, 1407, 1416
	    };

		/**
		 * Loads the strip resource on the first call and returns the cached image afterwards; if
		 * loading fails the trace is printed and null is returned.
		 */
		public static final Image getFontImage()
			{
			try {
					if (cachedFontImage == null) {
					    cachedFontImage = Image.createImage("/fontbig");
					}
				} 		
			catch (Exception ex) {
			    ex.printStackTrace();
			}
				return cachedFontImage;
			}
	    

	    /**
	     * Mode 101 (MODE_BIG) gives the strip height, 100 (MODE_SYSTEM) the default font height,
	     * any other mode -1.
	     */
	    public static final int getHeightByMode(int mode) {
	        if(mode == 101)
	        	{
	        	return charHeight;
	        	}
	        if(mode == 100)
	        	{
	        	return font.getHeight();
	        	}
	        return -1;
	    }

	    /**
	     * MODE_SYSTEM is measured by the platform font; any other mode uses the bitmap tables.
	     * Each glyph adds its cell width and one pixel per character is taken off at the end,
	     * matching drawText, which advances by width - 1. Example in MODE_BIG: "AB" gives (10 +
	     * 10) - 2 = 18, and drawText moves x by 9 + 9 = 18.
	     */
	    public static final int getTextWidth(String str,
	                                         int mode) {
	        if(mode == 100)
	        	{
	        	return font.stringWidth(str);
	        	}
	        int strWidth = 0;
	        try{
	        for(int i = 0; i < str.length(); i++) {
	            // Must run before currentGlyphOffsets, because it selects the table that call
	            // returns.
	            int glyphIndex = glyphIndex(str.charAt(i));
	            try{
	            	if(str.charAt(i)==' ')
	            		{
	            		strWidth+=7; // drawText advances 6, and the return takes 1 from every char
	            		}
	            	else 
	            		{
	            		strWidth += currentGlyphOffsets()[glyphIndex + 1] - currentGlyphOffsets()[glyphIndex];
	            		}
	            	}
	            catch(Exception ex){
	            }
	        }
	        return  strWidth - str.length();
	        }
	        catch(Exception ex){
	        	
	        	
		        return  strWidth - str.length();
		        }
	    }


	    
	    /**
	     * Puts line i at y + i times the mode's height and passes anchor to every line, so
	     * HCENTER|VCENTER centers each line on its own around x; w is not used and the result is
	     * always 0.
	     */
	    public static final int drawLines(Graphics g, 
						                  String []lines, 
						                  int x, 
						                  int y, 
						                  int w, 
						                  int anchor, 
						                  int mode) {
			for(int i=0;i<lines.length;i++)
			{
				drawText(g, lines[i], x, y+(i*getHeightByMode(mode)),anchor, mode);
			}
			return 0;
	    }

	    /**
	     * Draws one row when the whole string fits in w, otherwise wraps it with no row limit and
	     * stacks the rows downward from y.
	     */
	    public static final int drawTextWrapped(Graphics g, 
							                    String str, 
							                    int x, 
							                    int y, 
							                    int w, 
							                    int anchor, 
							                    int mode) {
	     if(fits(str, w, mode))
	    	{
	    	 drawText(g, str, x, y, anchor, mode);
	    	 return 0;
	    	};
	    String[]lines=wrapTextUnlimited(str, w, mode);
	    drawLines(g, lines, x, y, w, anchor, mode);
	    
	        return 0;
	    }

	    
	    
	    /**
	     * A width exactly equal to r still counts as fitting.
	     */
	    public static final boolean fits(String str, int r,  int mode) {
	    	if(getTextWidth(str,mode)<=r)
	    		return true;
	        return false;
	    }

	    /**
	     * Greedy wrap: a word joins the current row if row width plus one space plus the word
	     * stays within maxWidth, otherwise the row is stored and the word starts a new one, so a
	     * word wider than maxWidth still gets a row of its own. maxRows -1 means no limit;
	     * otherwise the loop stops once that many rows are stored and later words are dropped.
	     */
	    public static final String[] wrapText(String str, 
							                  int maxWidth, 
							                  int maxRows, 
							                  int mode) {
	        String[] words = splitWords(str);
	        Vector v = new Vector();
 
	        // A one-word string never enters the loop, so its only row is stored here.
	        if(words.length==1){
	        v.addElement(words[0]);
	        }
	        
	        String line =   words[0];    
	        int rowValue = getTextWidth(line, mode);
	        
	        
	        for(int i = 1; i < words.length; i++) {
	            int wordValue = getTextWidth(words[i], mode); 
	            
	            // Example in MODE_BIG with "AB CD EF" (each word 18 wide, a space 6): with
	            // maxWidth 40, 18 + 6 + 18 = 42 is too wide, so each word gets its own row; with
	            // maxWidth 42 the first two words join, since 42 is not above 42.
	            if (rowValue + getTextWidth(" ", mode) + wordValue > maxWidth) {
	                v.addElement(line);
	                rowValue= wordValue;
	                line =   words[i];
	            } else {
	                line += " " + words[i];
	                // Remeasured from the whole line rather than summed, so it stays equal to what
	                // getTextWidth reports.
	                rowValue = getTextWidth(line, mode);
	            }
	          // The last row is stored here, because inside the loop a row is only stored when the
	          // next word overflows it.
	          if(i==(words.length-1)){
	              v.addElement(line);
	                  }
	          
	            if(maxRows != -1) {
	                if(v.size() >= maxRows) {
	                    break;
	                }
	            }
	        }
	        String[] result = new String[v.size()];

	        v.copyInto(result);
	        
	        return result;
	    }

	    
	    
	    public static final String[] wrapTextUnlimited(String str, 
								                       int maxWidth, 
								                       int mode) {
	        return wrapText(str, maxWidth, -1, mode);
	    }

	    
	    
	    /**
	     * Splits at every single space after trimming, so runs of spaces give empty words, e.g. "a
	     * b" gives "a", "", "b"; an empty string gives one empty word.
	     */
	    public static final String[] splitWords(String str) {
	        str = str.trim();
	        
	        Vector v = new Vector();
	        int wordStart = 0;
	        
	        for(int i = 0; i < str.length(); i++) {
	            if(str.charAt(i) == ' ') {
	                v.addElement(str.substring(wordStart, i));
	                wordStart = i+1;
	            }
	        }
	        v.addElement(str.substring(wordStart, str.length()));
	        String[] result = new String[v.size()];
	        v.copyInto(result);
	        return result;
	    }

	    /**
	     * MODE_SYSTEM draws with the platform font in black and restores the previous color; other
	     * modes blit bitmap glyphs. For the bitmap font only HCENTER|VCENTER and RIGHT|TOP move
	     * the start point; any other anchor draws with x, y as the top-left corner.
	     */
	    public static final void drawText(Graphics g, 
		                              String str, 
		                              int x, 
		                              int y, 
		                              int anchor,
		                              int mode)
	    {
	    	if(mode==MODE_SYSTEM)
	    		{
	    		// MIDP drawString does not accept VCENTER, so centered text falls back to
	    		// HCENTER|TOP.
	    		if(anchor==(Graphics.HCENTER|Graphics.VCENTER))
	    			{
	    			anchor=Graphics.HCENTER|Graphics.TOP;
	    			}
	    		int clr=g.getColor();
	    		g.setColor(0);
	    		g.drawString(str, x, y, anchor);
	    		g.setColor(clr);
	    		
	    		return;
	    		}
	    int  h=charHeight;
	    int cHeight = 0;
	    int cWidth = 0;
	    int cX = 0;
	    int cY = 0;

        // The caller's clip is saved so each glyph can start from it and so it can be restored
        // after the loop.
        cHeight = g.getClipHeight();
        cWidth = g.getClipWidth();
        cX = g.getClipX();
        cY = g.getClipY();

        if (anchor == (Graphics.HCENTER|Graphics.VCENTER)) {
            x -= (getTextWidth(str, mode) / 2);
            y -= (h / 2);
        }

        if (anchor == (Graphics.RIGHT|Graphics.TOP)){
        		x-=getTextWidth(str, mode);
        }
        // каждый символ вырезается клипом из общей картинки шрифта
        for(int i = 0; i < str.length(); i++){
            int glyphIndex = glyphIndex(str.charAt(i));
            // An exception for one character is swallowed, so that character is skipped and the
            // rest of the string is still drawn.
            try{
            	// clipRect only narrows, so the saved clip is set again first; otherwise the
            	// previous glyph's cell would hide this one.
            	g.setClip(cX, cY, cWidth, cHeight);
            	g.clipRect(x, y, currentGlyphOffsets()[glyphIndex + 1] - currentGlyphOffsets()[glyphIndex], h);
            	if(str.charAt(i)!=' '){        		
            	// The whole strip is drawn shifted left by the glyph's offset, so only this
            	// glyph's column range shows through the clip.
            	g.drawImage(fontImage, x - currentGlyphOffsets()[glyphIndex], y, Graphics.LEFT|Graphics.TOP);
            	}
            	else {
            		 // A space is not drawn and advances 6 pixels.
            		 x+=6;
            	}
            	if(str.charAt(i)!=' '){        		 
	            	// Glyphs advance one pixel less than their cell width, so neighbouring cells
	            	// overlap by one column.
	            	x += currentGlyphOffsets()[glyphIndex + 1] - currentGlyphOffsets()[glyphIndex] - 1;

            	}
            }
            catch(Exception ex)
            	{	            
            	}
        }
        g.setClip(cX, cY, cWidth, cHeight);
	    }
	    
	    /**
	     * The null case is not reached through glyphIndex, which only ever sets 0 to 5.
	     */
	    private static int [] currentGlyphOffsets(){
	    	switch(fontIndex){
	    	case 0:
	    		return glyphOffsets0;
	    	case 1:
	    		return glyphOffsets1;
	    	case 2:
	    		return glyphOffsets2;
	    	case 3:
	    		return glyphOffsets3;
	    	case 4:
	    		return glyphOffsets4;
	    	case 5:
	    		return glyphOffsets5;
	    	default:
	    		return null; 
	    	}
	    }

	    // выбирает набор глифов (fontIndex) и возвращает индекс символа в нём
	    private static int glyphIndex(char ch){
	    	// Two specific code points both map to index 32, the entry after the 32 letters, in
	    	// set 1 and set 0.
	    	if(ch=='\u0408'){
	    		fontIndex = 1;
	    		return 32;
	    	}
	    	if(ch=='\u03f8'){
	    		fontIndex = 0;
	    		return 32;
	    	}
	        // Each range is contiguous in char code, so subtracting its first character gives the
	        // position, e.g. 'c' - 'a' = 2 in set 3.
	        if(ch >= 'a' && ch <= 'z'){
	        	fontIndex = 3;
	          	 return (int)ch - 'a';
	          }
	        if(ch >= 'а' && ch <= 'я'){
	        	fontIndex = 1;
	             return (int)ch - 'а';
	            }
	        if(ch >= '0' && ch <= '9'){
	        	fontIndex = 4;
	        	 return (int)ch - '0' ;
	         }

	        if(ch >= 'A' && ch <= 'Z'){
	        	fontIndex = 2;
	           	 return (int)ch - 'A' ;
	           }

	        if(ch >= 'А' && ch <= 'Я'){
	        	fontIndex = 0;
		            return (int)ch - 'А';
		           }
	        if(ch==' '){
	        	fontIndex = 4;
	            return (int)0;
	           }
	        // Everything else uses set 5 at its position in the punctuation string plus one, so a
	        // character not in the string gets index 0, since indexOf returns -1.
	        fontIndex = 5;
	        if(ch == '!') return 1;
	  	      return "`!@#$%^&*()-+,.\"\';:[]{}/\\<>".indexOf(String. valueOf(ch))+1;
	    }
}
