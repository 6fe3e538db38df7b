/*
 * Growable byte array used both to assemble outgoing packets and to read incoming ones. count
 * marks how many bytes are valid; writes append at count, double the array when full and store
 * multi-byte values little-endian. Reads go either by absolute index through readByte or in
 * sequence through readNext, which advances its own readIndex; both throw
 * IndexOutOfBoundsException past count, which the parsers catch to detect short packets.
 */
package com.prinelor.spp.packet;

public final class PacketBuffer {
	private byte[] buffer;
	private final int initialCapacity = 200;
	private int count = 0;
	/**
	 * Cursor for readNext only; readByte leaves it alone and clear does not reset it.
	 */
	private int readIndex = 0;
	private byte reserved = 0x00;
	private boolean closed = false;

	public PacketBuffer() {
		buffer = new byte[initialCapacity];
	}

	/**
	 * Capacity must be at least 1, since growth doubles the current length and a zero-length array
	 * stays at zero.
	 */
	public PacketBuffer(int capacity) {
		buffer = new byte[capacity];
	}

	/**
	 * The wrapped buffer uses the caller's array directly, so changes to that array show through;
	 * the capacity argument only sizes an array that is replaced at once.
	 */
	public static PacketBuffer wrap(byte[] _buffer, int _count) {
		PacketBuffer wrapped = new PacketBuffer(_count);
		wrapped.count = _count;
		wrapped.buffer = _buffer;

		return wrapped;
	}

	public final PacketBuffer copy() {
		// The copy gets a new array of the same capacity holding the first count bytes, with its
		// own read index at 0.
		PacketBuffer copy = new PacketBuffer(buffer.length);
		copy.count = this.count;

		System.arraycopy(this.buffer, 0, copy.buffer, 0, count);

		return copy;
	}

	public final void writeByte(byte val) {
		// Full when count reaches capacity: a 200-byte buffer holding 200 bytes grows to 400
		// before the next write.
		if (count >= buffer.length) {
			byte[] newbuffer = new byte[buffer.length * 2];

			System.arraycopy(buffer, 0, newbuffer, 0, count);
			buffer = newbuffer;
		}

		buffer[count] = val;
		count++;
	}

	public final void writeInt(int val) {
		// Least significant byte first: 0x01020304 is written as 04 03 02 01.
		writeByte((byte) (val & 0x000000FF));
		writeByte((byte) ((val >> 8) & 0x000000FF));
		writeByte((byte) ((val >> 16) & 0x000000FF));
		writeByte((byte) ((val >> 24) & 0x000000FF));
	}

	public final void transferTo(PacketBuffer dest) {
		// Hands the array to dest without copying and leaves this buffer with a null array, so it
		// must not be written to afterward.
		dest.count = count;
		dest.buffer = buffer;

		this.count = 0;
		this.buffer = null;
	}

	public final void writeShort(short val) {
		writeByte((byte) (val & 0x00FF));
		writeByte((byte) ((val >> 8) & 0x00FF));
	}

	public final byte readByte(int index) {
		// Bounds are checked against count, not capacity, so spare bytes past the data can never
		// be read.
		if (index >= count || index < 0) {
			throw new IndexOutOfBoundsException();
		}

		return buffer[index];
	}

	public final void writeBytes(byte[] value, int length) {

		while (true) {
			// Grows until the data fits with at least one byte to spare: count 190 plus 20 bytes
			// in a 200-byte array doubles it to 400.
			if (count + length >= buffer.length) {
				byte[] newbuffer = new byte[buffer.length * 2];

				System.arraycopy(buffer, 0, newbuffer, 0, count);
				buffer = newbuffer;
			} else {
				break;
			}
		}

		System.arraycopy(value, 0, buffer, count, length);
		count += length;
	}

	public final byte[] getBuffer() {
		// Returns the backing array itself, which can be longer than size(); only the first size()
		// bytes are packet data.
		return buffer;
	}

	public final void clear() {
		// Zeroes the whole array, not just the used part, and keeps both the capacity and the read
		// index.
		java.util.Arrays.fill(buffer, (byte) 0x00);
		count = 0;
	}

	public final int size() {
		return count;
	}

	public final void resetReadIndex() {
		this.readIndex = 0;
	}

	public final byte readNext() {
		return this.readByte(readIndex++);
	}
}
