package com.ralnoro.sxle.map;

import java.io.Serializable;

/**
 * Mutable int holder; increment and decrement wrap on overflow like plain int arithmetic.
 */
public class Counter implements Serializable
{
	private static final long serialVersionUID = 1292345413369506679L;
	private int x = 0;

  public Counter()
  {

  }

  public Counter(int val)
  {
    x = val;
  }

  public void set(int val)
  {
    x = val;
  }

  public int get()
  {
    return x;
  }

  public void increment()
  {
    x++;
  }

  public void decrement()
  {
    x--;
  }

  public void reset()
  {
    x = 0;
  }
}
