/*
 * Paints a sort-direction marker as an open triangle inside a fixed box, 10 by 10 pixels unless
 * given, with its edges in system highlight and shadow colors for a bevelled look. A direction
 * other than ASCENDING or DESCENDING paints nothing but still reports the box size.
 */
package com.ralnoro.sxle.atlas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.Icon;

public class SortArrowIcon implements Icon
{
   public static final int NONE = 0;

   public static final int DESCENDING = 1;

   public static final int ASCENDING = 2;

   protected int m_direction;

   protected int m_width = 10;

   protected int m_height = 10;

   public SortArrowIcon(int direction)
   {
      m_direction = direction;
   }

   public SortArrowIcon(int direction, int w, int h)
   {
      m_direction = direction;
      m_width = w;
      m_height = h;
   }

   public int getIconWidth()
   {
      return m_width;
   }

   public int getIconHeight()
   {
      return m_height;
   }

   public void paintIcon(Component c, Graphics g, int x, int y)
   {
      Color bg = c.getBackground();
      Color light = SystemColor.controlHighlight;
      Color shade = SystemColor.controlShadow;

      int mid = m_width / 2;
      // Centres the tip: width 10 gives mid 4, centerLeft x+4 and centerRight x+5, a two-pixel
      // tip; width 9 gives centerLeft and centerRight both x+4, a single-pixel tip.
      if (m_width % 2 == 0) mid--;
      int top = y;
      int bot = top + m_height - 1;
      int left = x;
      int right = x + m_width - 1;
      int centerLeft = left + mid;
      int centerRight = right - mid;

      // ASCENDING draws a flat top edge with the tip at the bottom.
      if (m_direction == ASCENDING)
      {
         g.setColor(light);
         g.drawLine(right, top, centerRight, bot);
         g.setColor(shade);
         g.drawLine(left, top, right, top);
         g.drawLine(left, top, centerLeft, bot);
      }
      // DESCENDING draws a flat bottom edge with the tip at the top.
      if (m_direction == DESCENDING)
      {
         g.setColor(light);
         g.drawLine(left, bot, right, bot);
         g.drawLine(centerRight, top, right, bot);
         g.setColor(shade);
         g.drawLine(centerLeft, top, left, bot);
      }
   }
}
