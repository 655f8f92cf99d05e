/*
 * Draws and measures text with a SpriteSheet whose frame i is the glyph of the i-th character of
 * charList. charMap turns a character code into that frame, so characters missing from charList
 * fall to frame 0, and codes of 128 or more fall outside the map. wrap splits text into lines by
 * measured width, and drawBytes applies the rectangle set by setClipRect before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont
{
    private SpriteSheet sprites;
    private int letterSpacing;
    private int spaceWidth;
    private byte charMap[];
    private int lineHeight;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    public BitmapFont(String spritePath, String charList, int spaceW, int letterSpace)
    {
        sprites = SpriteSheet.load(spritePath, 0);
        charMap = new byte[128];
        char chars[] = charList.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            charMap[chars[i]] = (byte)i;
        }

        // Lower-case letters share the upper-case glyphs.
        System.arraycopy(charMap, 65, charMap, 97, 26);
        spaceWidth = spaceW;
        letterSpacing = letterSpace;
        lineHeight = sprites.height;
        clipX = 0;
        clipWidth = 1000;
        clipY = 0;
        clipHeight = 1000;
    }

    public final int measure(String str)
    {
        // Each glyph adds its frame width, its offsetX and letterSpacing, a space adds only
        // spaceWidth, and one letterSpacing comes off at the end. With width 5, offset 0, spacing
        // 1 and spaceWidth 4, A B measures 6 + 4 + 6 - 1 = 15.
        int w = 0;
        byte chr[] = str.getBytes();
        for(int i = 0; i < chr.length; i++)
            if(chr[i] == ' ')
                w += spaceWidth;
            else
                w += sprites.frames[charMap[chr[i]]].getWidth() + letterSpacing + sprites.offsetX[charMap[chr[i]]];
        return w - letterSpacing;
    }

    public final int getLineHeight()
    {
        return lineHeight;
    }

    private String[] appendLine(String a[], String line)
    {
        String n[] = new String[a.length + 1];
        System.arraycopy(a, 0, n, 0, a.length);
        n[a.length] = line;
        return n;
    }

    public final String[] wrap(String str, int columnWidth)
    {
        // An empty string gives null rather than an empty array.
        if(str.length() == 0)
            return null;
        String lines[] = new String[0];
        char chars[] = str.toCharArray();
        int lineStart = 0;
        int breakAt = 0;
        // Each line's width starts at the measure of a space, that is spaceWidth minus
        // letterSpacing.
        int lineWidth = measure(" ");
        for(int i = 0; i < chars.length; i++)
        {
            if(chars[i] == '\n')
            {
                lines = appendLine(lines, str.substring(lineStart, i));
                lineStart = i + 1;
                breakAt = i + 1;
                lineWidth = measure(" ");
                continue;
            }
            if(chars[i] == ' ')
                breakAt = i;
            int charWidth = measure(String.valueOf(str.charAt(i)));
            lineWidth += charWidth;
            // When the width reaches columnWidth, the line breaks at the last space, which is
            // dropped, and scanning resumes after it. If there is no space since the line start,
            // the word is cut before the current character, which begins the next line.
            if(lineWidth >= columnWidth)
                if(breakAt == lineStart)
                {
                    lines = appendLine(lines, str.substring(lineStart, i));
                    lineStart = i;
                    breakAt = i;
                    lineWidth = measure(" ");
                } else
                {
                    lines = appendLine(lines, str.substring(lineStart, breakAt));
                    i = breakAt;
                    lineStart = breakAt + 1;
                    breakAt = lineStart;
                    lineWidth = measure(" ");
                }
        }

        if(lineStart < chars.length)
            lines = appendLine(lines, str.substring(lineStart, chars.length));
        return lines;
    }

    public final void setClipRect(int x, int y, int width, int height)
    {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public final void drawChar(Graphics g, char chr, int x, int y, boolean center)
    {
        if(center) {
            // Centering uses the requested character before any swap below, and it halves width
            // plus offset because + binds tighter than >>.
            x -= sprites.frames[charMap[chr]].getWidth() + sprites.offsetX[charMap[chr]] >> 1;
        }
        // Characters 1 and 3 are drawn as 2 and 4 unless GameController.showOk or showBackspace is
        // set.
        if(chr == '\001' && !GameController.showOk)
            chr = '\002';
        else
        if(chr == '\003' && !GameController.showBackspace)
            chr = '\004';
        sprites.draw(g, charMap[chr], x, y);
    }

    public final void drawBytes(Graphics g, byte str[], int x, int y)
    {
        // drawChar does not apply this clip; only text drawn here is clipped.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        for(int i = 0; i < str.length; i++)
            if(str[i] == ' ')
                x += spaceWidth;
            else
            {
                sprites.draw(g, charMap[str[i]], x, y);
                x += sprites.frames[charMap[str[i]]].getWidth() + letterSpacing + sprites.offsetX[charMap[str[i]]];
            }

    }

    public final void drawString(Graphics g, String str, int x, int y)
    {
        drawBytes(g, str.getBytes(), x, y);
    }
}
