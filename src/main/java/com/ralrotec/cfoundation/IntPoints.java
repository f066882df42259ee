package com.ralrotec.cfoundation;

/**
 * Holds two simple point types with integer x and y coordinates:
 * an {@link IntPoint} without setters and a {@link MutableIntPoint} whose coordinates can be changed.
 */
public class IntPoints
{
	/**
	 * A clonable point with integer coordinates and no setters.
	 */
	public static class IntPoint implements Cloneable
	{
		/**
		 * Goes through copy() rather than Object.clone(), so no CloneNotSupportedException can
		 * arise and none is declared.
		 */
		@Override
		@SuppressWarnings("CloneDoesntDeclareCloneNotSupportedException")
		public Object clone()
		{
			return copy();
		}



	/**
	 * Creates an IntPoint from the given coordinates.
	 * @param coordX Coordinate in the X axis
	 * @param coordY Coordinate in the Y axis
	 * @return new IntPoint object
	 */
		public static IntPoint of(final int coordX, final int coordY)
		{
			return new IntPoint(coordX, coordY);
		}

		/**
		 * Constructs an IntPoint from the given coordinates.
		 * @param coordX Coordinate in the X axis
		 * @param coordY Coordinate in the Y axis
		 */
		public IntPoint(final int coordX, final int coordY)
		{
			this.coordX = coordX;
			this.coordY = coordY;
		}

		/**
		 * Copies this IntPoint.
		 * @return copy of this.
		 */
		public IntPoint copy()
		{
			return new IntPoint(coordX, coordY);
		}
		/**
		 * Returns the x coordinate of this IntPoint.
		 * @return the coordinate value.
		 */
		public int getCoordX()
		{
			return coordX;
		}

		/**
		 * Returns the y coordinate of this IntPoint.
		 * @return the coordinate value.
		 */
		public int getCoordY()
		{
			return coordY;
		}

		/**
		 * Reports if two IntPoints are equal based on their respective components.
		 * @param rhs An object to compare for equality
		 * @return True if rhs is an IntPoint with the same coordinates
		 */
		@Override
		public boolean equals(final Object rhs)
		{
			// instanceof also accepts MutableIntPoint, so a mutable and an immutable point with
			// the same coordinates are equal.
			if (rhs == null || rhs instanceof IntPoint == false) { return false; }
			final IntPoint arg = (IntPoint)rhs;
			return coordX == arg.coordX && coordY == arg.coordY;
		}

		// Consistently complements equals()
		@Override
		public int hashCode()
		{
			// Equal points always share a hash. Swapped coordinates collide: {3, 5} and {5, 3}
			// both give 6, and any {n, n} gives 0.
			return coordX ^ coordY;
		}

		// Formats as {x, y}
		@Override
		public String toString()
		{
			return '{' + String.valueOf(coordX) + ", " + String.valueOf(coordY) + '}';
		}

		/** Coordinate in the X axis */
		protected int coordX;
		/** Coordinate in the Y axis */
		protected int coordY;


		/** IntPoint initialized to the origin */
		public final static IntPoint ORIGIN = IntPoint.of(0, 0);
	}// END class IntPoint



	/**
	 *  A mutable clonable subclass of IntPoint.
	 */
	public static class MutableIntPoint extends IntPoint
	{
		/**
		 * copy() yields a plain IntPoint, so the clone of a MutableIntPoint cannot be cast back to
		 * MutableIntPoint.
		 */
		@Override
		@SuppressWarnings("CloneDoesntDeclareCloneNotSupportedException")
		public Object clone()
		{
			return copy();
		}


		/**
		 * Creates a MutableIntPoint from the given coordinates.
		 * @param coordX Coordinate in the X axis
		 * @param coordY Coordinate in the Y axis
		 * @return newly created MutableIntPoint object
		 */
		public static MutableIntPoint createMutable(final int coordX, final int coordY)
		{
			return new MutableIntPoint(coordX, coordY);
		}

		/**
		 * Constructs a MutableIntPoint from the given coordinates. No integrity checks are performed.
		 * @param coordX Coordinate in the X axis
		 * @param coordY Coordinate in the Y axis
		 */
		public MutableIntPoint(final int coordX, final int coordY)
		{
			super(coordX, coordY);
		}
		/**
		 * Sets the X coordinate directly. No integrity checks are performed.
		 * @param coordX Coordinate in the X axis
		 */
		public void setCoordX(final int coordX)
		{
			// Changing a coordinate changes hashCode, so a point mutated while inside a hash-based
			// collection can no longer be found there.
			this.coordX = coordX;
		}
		/**
		 * Sets the Y coordinate directly. No integrity checks are performed.
		 * @param coordY Coordinate in the Y axis
		 */
		public void setCoordY(final int coordY)
		{
			this.coordY = coordY;
		}
		/**
		 * Copies the coordinates of this point into a new IntPoint.
		 * @return copy of this.
		 */
		@Override
		public IntPoint copy()
		{
			return super.copy();
		}
	}// END class MutableIntPoint :: extends IntPoint
}//END class IntPoints
