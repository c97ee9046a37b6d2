/*
 * Breaks a string into lines that fit a pixel width in the current font, storing them for getLines
 * and getHeight. setText and setFont empty the stored lines, so wrap must run again after either.
 * wrap also records the width actually used, which getWidth reports. Words are split on spaces,
 * and a word wider than the line is broken between characters.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
	
	private Font font;
	private String text;
	private Vector lines;
	private int width;
	/**
	 * Below 1 means no fixed line count, so getHeight follows the number of wrapped lines.
	 */
	private int maxLines;
	
	public TextWrapper() {
	    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	    text = "";
	    lines = new Vector();
	    width = 0;
	    maxLines = -1;
	}
	
	/**
	 * Lines are rebuilt from scratch on each call; empty text yields no lines and keeps the given
	 * width.
	 */
	public final void wrap(int width, boolean fixedWidth) {
		String text1;
	    lines = new Vector();
	    this.width = width;
	    
	    if(text.equals("")) {
	    	return;
	    }

	    int max = this.width;
	    int charWidth = font.charWidth('W');
	    
	    // When the width is narrower than one 'W' nothing is wrapped, and unless fixedWidth is set
	    // the recorded width drops to 0.
	    if(this.width < charWidth) {
	      
	      if(!fixedWidth) {
	        this.width = 0;
	      }
	      
	      return;
	    }
	    
	    String trimmed = text;
	    trimmed = trimmed.replace('\n', ' ');
	    trimmed = trimmed.replace('\t', ' ');//Replace tabular data.
	    trimmed = trimmed.trim();
	    
	    int diff = 0;
	    // This assigns the parameter, not the field: from here on width holds a measured string
	    // width, while this.width keeps the layout width.
	    width = font.stringWidth(trimmed);
	    
	    // When the whole text fits with a spare 'W', a wrapper without fixedWidth shrinks to fit.
	    // Example: layout width 100, 'W' 8 pixels, text 40 wide: 100 > 48, so this.width becomes
	    // 56, while max stays 100.
	    if((this.width > width + charWidth) && (!fixedWidth)) {
	      diff = width + charWidth;
	      this.width = diff + charWidth;
	    }
	    
	    int start = 0;
	    int end = -1;
	    
	    int total = 0;
	    int len = 0;
	    String result = "";
	    int totalLength = 0;
	    
	    do {
	      // Each piece runs from the previous space up to the next one, so it carries its leading
	      // space; the first piece starts at index 0.
	      diff = trimmed.indexOf(' ', end + 1);
	      if(diff > -1) {
	        if(end != -1) {
	          text1 = trimmed.substring(end, diff);
	        } else {
	          text1 = trimmed.substring(start, diff);
	        }
	        width = font.stringWidth(text1);
	        // The strict less-than means a piece that exactly fills the rest of max starts a new
	        // line.
	        if(total + width < max) {
	          total += width;
	          result = new StringBuffer().append(result).append(text1).toString();
	        } else {
	          if(result.length() > 0) {
	            lines.addElement(result);
	          }
	          
	          // The new line starts with the piece trimmed of its leading space.
	          result = text1.trim();
	          
	          if(width > max) {
	            
	            int currentWidth = 0;
	            String word = text1.trim();
	            StringBuffer stringBuffer = new StringBuffer(50);
	            
	            // Characters are added while the running width stays under max. Example: max 30,
	            // each character 8 pixels: three fit at 24, the fourth reaches 32, so those three
	            // are stored as a line and the next line begins with the fourth at 8.
	            for(int z = 0; z < word.length(); z++) {
	              char nextChar = word.charAt(z);
	              int charLength = font.charWidth(nextChar);
	              currentWidth += charLength;
	              if(currentWidth < max) {
	                stringBuffer.append(nextChar);
	              } else {
	                currentWidth = charLength;
	                lines.addElement(stringBuffer.toString());
	                stringBuffer = new StringBuffer();
	                stringBuffer.append(nextChar);
	              }
	            }
	            
	            // The last partial chunk stays open as the current line, so the following words
	            // can join it.
	            result = stringBuffer.toString();
	            width = font.stringWidth(result);
	          }
	          
	          total = width;
	        }
	        
	        start = end;
	        end = diff;
	      }
	    } while(diff > -1);
	    
	    // Handles the text after the last space, or the whole text when it has none, with the same
	    // fit and split rules.
	    if(end < trimmed.length() - 1) {
	      
	      if(end == -1) {
	        end = 0;
	      }
	      
	      text1 = trimmed.substring(end);
	      width = font.stringWidth(text1);
	      
	      if(total + width < max) {
	        result = new StringBuffer().append(result).append(text1).toString();
	      } else {
	        if(result.length() > 0) {
	          lines.addElement(result);
	        }
	        
	        result = text1.trim();
	        
	        if(width > max) {
	          
	          int currentWidth = 0;
	          String word = text1.trim();
	          StringBuffer stringBuffer = new StringBuffer(50);
	          
	          for(int z = 0; z < word.length(); z++) {
	            char nextChar = word.charAt(z);
	            int charLength = font.charWidth(nextChar);
	            currentWidth += charLength;
	            if(currentWidth < max) {
	              stringBuffer.append(nextChar);
	            } else {
	              currentWidth = charLength;
	              lines.addElement(stringBuffer.toString());
	              stringBuffer = new StringBuffer();
	              stringBuffer.append(nextChar);
	            }
	          }
	          
	          result = stringBuffer.toString();
	          width = font.stringWidth(result);
	        }
	      }
	    }
	    
	    // The open line is stored last, unless it is empty.
	    if(result.length() > 0)	lines.addElement(result);
	}
	
	public final Font getFont() {
	    return font;
	}
	
	/**
	 * With no line limit the height is one font height per stored line, or a single line height
	 * when nothing is wrapped yet; otherwise it is maxLines line heights.
	 */
	public final int getHeight() {
	    int lineHeight = font.getHeight();
	    
	    if(maxLines < 1) {
	    	if(lines.size() > 0){
	    		return lineHeight * lines.size();
	    	}
	    	
	    	return lineHeight;
	    }else {
	    	return lineHeight * maxLines;
	    }
	}
	
	public final int getLineHeight() {
		return font.getHeight();
	}
	
	public final int getStringWidth(String text) {
	    return font.stringWidth(text);
	}
	
	public final void setFont(Font font) {
	    lines = new Vector();
	    this.font = font;
	}
	
	public final String getText() {
	    return text;
	}
	
	public final void setText(String text) {
	    lines = new Vector();
	    this.text = text;
	}
	
	public final Vector getLines() {
		return lines;
	}
	
	public final int getWidth() {
	    return width;
	}
}
