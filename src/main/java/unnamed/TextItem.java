/*
 * Draws a form row made of an optional image, wrapped label text and an optional sub-text column,
 * and handles its key and pointer input. onEnter wraps the text to the width held in getY, less
 * sub-text and image, then stores the row height with setX and the content width with setWidth;
 * paint lays out from getY as width and getX as height and uses the wrapped lines. Boxed items act
 * as editable fields, opening an InputForm on fire and always reporting a command, and a password
 * input mode masks the drawn text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class TextItem extends FormItem
{
  // horizontal alignment codes: 0 centre, 1 right, 2 left
  // vertical alignment codes: 0 centre, 3 top, 4 bottom
  private Image image = null;
  private int imageHAlign = 1;
  private int imageVAlign = 0;
  /**
   * Once onEnter finds the image leaves no room for text this stays true, and the text is
   * thereafter wrapped to the full width.
   */
  private boolean imageFits = false;
  
  private TextWrapper text = new TextWrapper();
  private int textHAlign = 2;
  private int textVAlign = 0;

  private int align = -1;
  private int textColor = 0x00000000;
  private Integer focusColor = null;
  private boolean bordered = false;
  private boolean boxed = false;
  private Integer backgroundColor = null;
  private int boxColor = 0xffffffff;
  private int inputMode = 0;
  /**
   * Raised by setLabelText to the length of any longer label, so the current text fits it unless
   * setMaxLength lowers it afterwards.
   */
  private int maxLength = 160;
  
  private TextWrapper subText = null;
  private int subTextAlign = 0;
  
  private Integer fixedWidth = null;
  
  private boolean highlighted = false;
  
  public TextItem() 
  {
  }
  
  public TextItem(Image image) 
  {
   this.image = image;
   imageHAlign = 2;
  }
  
  public TextItem(String text) 
  {
    setLabelText(text);
    this.textHAlign = 2;
  }

  /**
   * With both image and text, the image is aligned left and the text right within the
   * image-plus-text block.
   */
  public TextItem(Image image, String text) 
  {
    setLabelText(text);
    this.image = image;
    this.textHAlign = 1;
    imageHAlign = 2;
  }

  public void paint(Graphics g)
  {
    int width = getY();
    int x = 0;
    int height = getX();
    
    // draw background
    if(highlighted && isFocused() && Navigator.focusColor != null)
    {
      g.setColor(Navigator.focusColor);
      g.fillRect(0,0,width,height);
    }
    else if(backgroundColor != null) 
    {
      g.setColor(backgroundColor.intValue());
      g.fillRect(0,0,width,height);
    }

    int imgw = 0;
    if(image != null)
    {
      imgw = image.getWidth();
    }
    // The block is image plus text plus 3 pixels of padding each side; a 16-pixel image and
    // 40-pixel text give 62.
    int img_text_width = imgw + this.text.getWidth() + 3 + 3;
    
    int subTextWidth = 0;
    if(this.subText != null)
    {
      subTextWidth = this.subText.getWidth();
    }
    
    int currWidth = width - subTextWidth;

    // draw alignment
    if(align != -1 && img_text_width < currWidth)
    {
      if(align == 2)
      {
        x = 0;
      }
      if(align == 0)
      {
        x = (currWidth - img_text_width) / 2;
      }
      if(align == 1)
      {
        x = currWidth - img_text_width;
      }
    }
    
    // draw image
    if(image != null)
    {
      
      int w2 = imgw / 2;
      int h2 = image.getHeight() / 2;

      int imgx = 0;
      int imgy = 0;

      if(imageHAlign == 0)
      {
        imgx = img_text_width / 2 - w2;
      }
      if(imageHAlign == 2)
      {
        imgx = 0;
      }
      if(imageHAlign == 1)
      {
        imgx = img_text_width - w2 - w2;
      }

      if(imageVAlign == 0)
      {
        imgy = height / 2 - h2;
      }
      if(imageVAlign == 3)
      {
        imgy = 0;
      }
      if(imageVAlign == 4)
      {
        imgy = height - h2 - h2;
      }
        
      if (isFocused() && hasCommand()) 
      {
        g.drawImage(image, subTextWidth + x + imgx, imgy, Graphics.LEFT | Graphics.TOP);
      }
      else 
      {
        g.drawImage(image, subTextWidth + x + imgx, imgy, Graphics.LEFT | Graphics.TOP);
      }
    }

    // draw text
    int w2 = (this.text.getWidth() / 2) + 3;
    int h2 = this.text.getHeight() / 2;

    int labelx = 0;
    int labely = 0;
    if(textHAlign == 0)
    {
      labelx = img_text_width / 2 - w2;
    }
    if(textHAlign == 2)
    {
      labelx = 0;
    }
    // w2 already includes the 3-pixel padding, so right-aligned text lands just after the image:
    // with the 62-pixel block above, labelx is 62 - 46 = 16.
    if(textHAlign == 1)
    {
      labelx = img_text_width - w2 - w2;
    }

    if(textVAlign == 0)
    {
      labely = height / 2 - h2;
    }
    if(textVAlign == 3)
    {
      labely = 0;
    }
    if(textVAlign == 4)
    {
      labely = height - h2 - h2;
    }

    g.setFont(this.text.getFont());

    Vector lines = this.text.getLines();
    int line_height = this.text.getLineHeight();
    
    Integer highlightedBg = null;
    int txtcolor = this.textColor;
    // Items with a command, and every boxed item, switch to the navigator's focus text colour and
    // a per-line fill while focused, regardless of the highlighted setting.
    if(isFocused() && hasCommand()) 
    {
      highlightedBg = Navigator.focusColor;
      txtcolor = Navigator.focusTextColor;
    }

    // The box is filled before the text so the text draws on top, and its outline is drawn after
    // the lines so it stays visible over their fills.
    if(boxed)
    {
      int boxw = this.text.getWidth() + 3;
      if(boxw == 0)
      {
        boxw = currWidth;
      }
      g.setColor(boxColor);
      int boxy = (height - this.text.getHeight()-2)/2;
      if(boxy < 0)
      {
        boxy = 0;
      }

      g.fillRect(subTextWidth + x + labelx+1, boxy + 1, boxw - 2, this.text.getHeight());
    }

    for(int i=0; i < lines.size(); i++)
    {
      String line = (String)lines.elementAt(i);

       String dline = "";
      // masked input shows one star per character
      if( (inputMode & TextField.PASSWORD) != TextField.PASSWORD)
      {
        dline = line;
      }
      else
      {
        for(int cline = 0; cline < line.length(); cline++)
        {
          dline = dline + "*";
        }
      }

      if(highlightedBg != null) 
      {
        g.setColor(highlightedBg.intValue());
        g.fillRect(subTextWidth + x + labelx + 2, labely+1 + i * line_height, this.text.getStringWidth(dline), line_height - 1);
      }
      g.setColor(txtcolor);
      g.drawString(dline, subTextWidth + x + labelx + 3, labely + i * line_height + 1, Graphics.LEFT | Graphics.TOP);
    }
    
    if(this.boxed)
    {
      int boxw = this.text.getWidth() + 3;
      if(boxw == 0)
      {
        boxw = currWidth;
      }
      int boxy = (height - this.text.getHeight()-2)/2;
      if(boxy < 0)
      {
        boxy = 0;
      }
      
      if(this.isFocused()) 
      {
        if(highlightedBg != null)
        {
          g.setColor(0x00000000);
        }
        g.drawRect(subTextWidth + x + labelx-1, boxy-1, boxw+2, this.text.getHeight()+4);
      }
      
      g.setColor(0x00000000);
      g.drawRect(subTextWidth + x + labelx+1, boxy + 1, boxw - 2, this.text.getHeight());
    }
    
    // draw subText
    if(subText != null)
    {
      // Sub-text uses the same vertical codes but is always drawn at x 3, in the column the main
      // content leaves free by shifting right by subTextWidth.
      h2 = subText.getHeight()/2;
      if(this.subTextAlign == 0)
      {
        labely = height / 2 - h2;
      }
      if(this.subTextAlign == 3)
      {
        labely = 0;
      }
      if(this.subTextAlign == 4)
      {
        labely = height - h2 - h2;
      }

      g.setFont(subText.getFont());

      lines = subText.getLines();
      line_height = subText.getLineHeight();
      txtcolor = this.textColor;

      for(int i=0; i < lines.size(); i++)
      {
        String line = (String)lines.elementAt(i);
        
        g.setColor(txtcolor);
        g.drawString(line, 3, labely + 2 + i * line_height, Graphics.LEFT | Graphics.TOP);
      }
    }
    
    if(this.bordered)
    {
      g.setColor(Navigator.borderColor);
      // The border spans width minus sub-text width from x 0, so it stops short of the right edge
      // when sub-text exists.
      g.drawRect(0,0,currWidth-1,height-1);
    }
  }
  
  /**
   * Besides replacing the label, setText refreshes the container and then fires the item's
   * command, so a programmatic change reaches the listener just as a press does.
   */
  final void setText(String text) 
  {
    setLabelText(text);
    
    // refresh screen
    notifyContainer();
    refreshContainer();

    // fire command
    fireCommand();
  }

  /**
   * Every pointer event, whatever its type or index, is treated as a fire key.
   */
  public boolean handlePointer(int type, int index)
  {
    return handleKey(Canvas.FIRE);
  }
  
  public boolean handleKey(int key) 
  {
    if(key == Canvas.FIRE) 
    {
      if(this.boxed == true)
      {
        Navigator.editing = true;
        showDisplayable(new InputForm(this));
        return false;
      }
      else
      {
        return fireCommand();
      }
    }
    else if(key == Canvas.UP || key == Canvas.DOWN) 
    {
      // Up or down toggles focus and returns the new state: true when the item has just taken
      // focus, false when it has just released it.
      setFocused(!isFocused());
      return isFocused();
    }

    return false;
  }
  
  public void setImage(Image image) 
  {
    this.image = image;
  }

  public void setImageHAlign(int a) 
  {
    this.imageHAlign = a;
  }
  
  public void resetImageVAlign(int a) 
  {
    this.imageVAlign = 0;
  }
  
  public void setLabelText(String txt) 
  {
    // maxLength only grows here: a 200-character label raises it from 160 to 200, a shorter one
    // leaves it, and null text skips the check.
    if(txt != null && maxLength < txt.length()) 
    {
      maxLength = txt.length();
    }
    text.setText(txt);
  }
  
  public String getText() 
  {
    return this.text.getText();
  }

  public void setFont(Font font) 
  {
    this.text.setFont(font);
  }

  public void setTextHAlign(int a) 
  {
    this.textHAlign = a;
  }
  
  public void resetTextVAlign(int a) 
  {
    this.textVAlign = 0;
  }
  
  public void onEnter() 
  {
    int img_width = 0;
    int img_height = 0;
    int subtext_width = 0; 
    int textWidth = 0;
    
    // Five pixels are held back from the width in getY and the sub-text width is taken off too;
    // subtext_width also collects the image width for the item's total width.
    int width = getY()-5;
    if(subText != null)
    {
      width -= subText.getWidth();
      subtext_width += subText.getWidth();
    }
    
    if(image != null) 
    {
      img_width = image.getWidth();
      img_height = image.getHeight();
      
      subtext_width += image.getWidth();

      if(!this.imageFits)
      {
        int w2 = img_width / 2;

        if(imageHAlign == 0)
        {
          textWidth = width / 2 - w2;
        }
        else
        {
          textWidth = width - img_width;
        }

        // Example: width 95 with a 100-pixel left-aligned image gives textWidth -5, so imageFits
        // becomes true and the text gets all 95 pixels.
        if(textWidth <= 0) 
        {
          this.imageFits = true;
        }
      }
      
      if(imageFits) 
      {
        textWidth = width;
      }
    }
    else
    {
      textWidth = width;
    }
    
    if(fixedWidth != null)
    {
      int maxw = fixedWidth.intValue();
      if(maxw > textWidth)
      {
        maxw = textWidth;
      }
      text.wrap(maxw, true);
    }
    else
    {
      text.wrap(textWidth, false);
    }
    
    // update width/height
    int _width = subtext_width + this.text.getWidth() + 3 + 3;
    // Height is text height plus 2 when any text exists, raised to the image and sub-text heights,
    // plus 4 when boxed, and finally no less than getHeight2.
    int _height = 0;
    if(this.text.getText().length() > 0)
    {
      _height = this.text.getHeight() + 2;
    }
    _height = _height > img_height ? _height : img_height;
    
    
    if(subText != null && _height < subText.getHeight())
    {
      _height = subText.getHeight();
    }
    
    if(boxed) 
    {
      _height += 4;
    }
    setX(_height);
    
    if(getHeight2() > getX())
    {
      setX(getHeight2());
    }
    setWidth(_width);
  }
  
  public void setTextColor(int color) 
  {
    this.textColor = color;
  }

  public void setAlign(int a) 
  {
    this.align = a;
  }

  public void setBordered(boolean b) 
  {
    this.bordered = b;
  }

  public void setBoxed(boolean b) 
  {
    this.boxed = b;
    setHeight(this.text.getFont().getHeight() + 2);
  }
  
  public void setBackground(Integer color) 
  {
    this.backgroundColor = color;
  }
  
  /**
   * Boxed items always report a command, so they get focus colours and act on fire even with no
   * command set.
   */
  public boolean hasCommand() 
  {
    if(!this.boxed)
    {
      return super.hasCommand();
    }
    else
    {
      return true;
    }
  }
  
  public int getInputMode() 
  {
    return this.inputMode;
  }
  
  public void setInputMode(int mode) 
  {
    this.inputMode = mode;
  }
  
  public void setMaxLength(int length) 
  {
    this.maxLength = length;
  }
  
  public int getMaxLength() 
  {
    return this.maxLength;
  }
  
  /**
   * The width must be non-null, since it is unboxed directly; the sub-text is wrapped only here,
   * as onEnter never rewraps it, and a null font leaves the wrapper's font unset.
   */
  public void setSubText(String text, Font font, Integer width, int align) 
  {
    subText = new TextWrapper();
    subText.setText(text);
    if(font != null)
    {
      subText.setFont(font);
    }
    subText.wrap(width.intValue(), true);
    this.subTextAlign = align;
  }
  
  public void setFixedWidth(Integer width) 
  {
    this.fixedWidth = width;
  }
  
  public void setHighlighted(boolean b) 
  {
    this.highlighted = b;
  }
}
