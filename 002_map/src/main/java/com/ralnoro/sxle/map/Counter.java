/*
 * Holds a mutable int count, zero unless given to the constructor, that callers set, step by one
 * or reset in place.
 */
package com.ralnoro.sxle.map;

import java.io.Serializable;

public class Counter implements Serializable
{
	private static final long serialVersionUID = 1292345413369506679L;
	private int m_count = 0;

  public Counter()
  {

  }

  public Counter(int val)
  {
    m_count = val;
  }

  public void set(int val)
  {
    m_count = val;
  }

  public int get()
  {
    return m_count;
  }

  public void increment()
  {
    // Int arithmetic wraps, so incrementing Integer.MAX_VALUE gives Integer.MIN_VALUE.
    m_count++;
  }

  public void decrement()
  {
    m_count--;
  }

  public void reset()
  {
    m_count = 0;
  }
}
