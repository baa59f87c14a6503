/*
 * Records positive integers in a fixed 50-slot circular array through synchronized writes, and
 * exposes only the most recently pushed value.
 */
package app.online.protocol;

/**
 * Buffer circular de valores enteros
 *
 */
public class RingBuffer {
	private int[] values = new int[50];
	private int next = 0;
	private int last = 0;

	public RingBuffer() {
		clear();
	}

	public synchronized void push(int value) {
		// Zero and negative inputs are stored as 1, so 0 stays reserved for cleared slots.
		if (value <= 0) {
			value = 1;
		}

		last = value;
		values[next] = value;
		if (next >= 49) {
			next = 0;
		}
		else {
			next ++;
		}

	}

	public synchronized void clear() {
		for (int i=0; i<values.length; i++) {
			values[i] = 0;
		}
		next = 0;
		last = 0;
	}


	public int getLast() {
		return last;
	}
}
