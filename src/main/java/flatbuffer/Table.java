package flatbuffer;

import com.google.flatbuffers.Utf8;

import java.nio.ByteBuffer;

/**
 * Base class for tables read from a buffer.
 */
public abstract class Table
{
	// Internal table position
	protected int position;
	// FlatBuffer data 
	protected ByteBuffer buffer;
	// Start of the vtable
	private int vtableStart;
	// Length of the vtable
	private int vtableLength;

	Utf8 utf8 = Utf8.getDefault();

	/**
	 * Get the location of the object pointed to by the offset.
	 *
	 * @param pos
	 * 	position of the offset in the buffer.
	 * @return
	 * 	the absolute position of the referenced object in the ByteBuffer
	 */
	protected int indirect(int pos)
	{
		// The stored offset is relative to pos itself, so the target is pos plus the value read
		// there.
		return pos + buffer.getInt(pos);
	}

	/**
	 * Get vector value.
	 *
	 * @param offset
	 * 	offset relative to root of table.
	 * @return
	 * 	the absolute position of the vector's first element.
	 */
	protected int vector(int offset)
	{
		offset += position;
		// The vector's 32-bit length sits first; adding 4 skips it and lands on element zero.
		return offset + buffer.getInt(offset) + 4;
	}

	/**
	 * Get vector length.
	 *
	 * @param offset
	 * 	offset relative to root of table.
	 * @return
	 * 	the length of the vector whose offset is specified.
	 */
	protected int vectorLength(int offset)
	{
		int pos = offset + position;
		pos += buffer.getInt(pos);
		return buffer.getInt(pos);
	}

	/**
	 * Get the field location from the vtable of the table.
	 *
	 * @param vtableOffset
	 * 	offset of the entry within the vtable.
	 * @return
	 * 	the offset of the field stored in the vtable, or zero if the vtable is too short.
	 */
	protected int fieldOffset(int vtableOffset)
	{
		// Entries are 16-bit. An entry past the vtable's length means the field is absent, which
		// is reported as 0.
		return (vtableOffset < vtableLength) ? buffer.getShort(vtableStart + vtableOffset) : 0;
	}

	/**
	 * Sets the table's position and buffer, or clears them if the buffer is null.
	 *
	 * @param position
	 * 	the base offset of the table in the buffer.
	 * @param buffer
	 * 	the buffer from which this table is derived from.
	 */
	protected void init(int position, ByteBuffer buffer)
	{
		this.buffer = buffer;
		// With no buffer everything is zeroed, so fieldOffset then returns 0 for any non-negative
		// entry.
		if (null == this.buffer)
		{
			this.position = 0;
			vtableStart = 0;
			vtableLength = 0;
		}
		else
		{
			this.position = position;
			// Offset back to the vtable; if position 100 holds 12, vtableStart is 88, and its
			// first short is the vtable's byte length.
			vtableStart = position - buffer.getInt(position);
			vtableLength = this.buffer.getShort(vtableStart);
		}

	}
}
