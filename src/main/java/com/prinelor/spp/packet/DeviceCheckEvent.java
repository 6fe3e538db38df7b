package com.prinelor.spp.packet;

public final class DeviceCheckEvent extends EventBase {
	public boolean hasFirstFlag = false;
	public boolean hasSecondFlag = false;

	public byte[] firstArray = new byte[7];

	public byte[] secondArray = new byte[7];

	public byte firstByte = 0x00;

	public byte secondByte = 0x00;

	public int value = 0;

	public byte thirdByte = 0x00;

	public boolean extended = false;

	// Extended data
	public boolean extendedHasFirstFlag = false;
	public boolean extendedHasSecondFlag = false;
	public byte[] extendedFirstArray = new byte[7];
	public byte[] extendedSecondArray = new byte[7];

	public byte extendedFirstByte = 0x00;
	public byte extendedSecondByte = 0x00;
	public boolean hasThirdFlag = false;
	public boolean hasFourthFlag = false;

	/**
	 * Reads through readNext, so the buffer's read index must start at 0. The base part is 24
	 * bytes and the extended part 17 more.
	 */
	public static DeviceCheckEvent fromBuffer(PacketBuffer buffer) {
		DeviceCheckEvent evt = new DeviceCheckEvent();

		try {
			evt.opcode = buffer.readNext();

			int val = buffer.readNext();
			// The low nibble sets the first flag and the high nibble the second, so 0x10 sets only
			// the second.
			if ((byte) (val & 0x0f) != 0x00)
				evt.hasFirstFlag = true;

			if ((byte) (val >> 4 & 0x0f) != 0x00)
				evt.hasSecondFlag = true;

			for (int i = 0; i < evt.firstArray.length; i++)
				evt.firstArray[i] = buffer.readNext();

			for (int i = 0; i < evt.secondArray.length; i++)
				evt.secondArray[i] = buffer.readNext();

			evt.firstByte = buffer.readNext();
			evt.secondByte = buffer.readNext();

			// little-endian int
			int va1 = buffer.readNext();
			int va2 = buffer.readNext();

			int va4 = buffer.readNext();

			int va6 = buffer.readNext();

			// The masks drop sign extension: bytes 78 56 34 12 give 0x12345678.
			evt.value = (int) (va1 & 0xFF) | (int) (va2 << 8 & 0xFF00)
					| (int) (va4 << 16 & 0x00FF0000)
					| (int) (va6 << 24 & 0xFF000000);

			evt.thirdByte = buffer.readNext();

			val = buffer.readNext();
			if ((byte) (val & 0x0f) != 0x00)
				evt.hasThirdFlag = true;
			if ((byte) (val >> 4 & 0x0f) != 0x00)
				evt.hasFourthFlag = true;

			// Attempt to parse extended data, might not parse

			try {
				// Set before reading and reset when the buffer runs short, so extended tells
				// whether the tail was present. Fields read before the end keep their values.
				evt.extended = true;
				val = buffer.readNext();
				if ((byte) (val & 0x0f) != 0x00)
					evt.extendedHasFirstFlag = true;

				if ((byte) (val >> 4 & 0x0f) != 0x00)
					evt.extendedHasSecondFlag = true;

				for (int i = 0; i < evt.firstArray.length; i++)
					evt.extendedFirstArray[i] = buffer.readNext();

				for (int i = 0; i < evt.secondArray.length; i++)
					evt.extendedSecondArray[i] = buffer.readNext();

				evt.extendedFirstByte = buffer.readNext();
				evt.extendedSecondByte = buffer.readNext();

				return evt;
			} catch (IndexOutOfBoundsException e2) {

				evt.extended = false;
				return evt;
			}
		} catch (IndexOutOfBoundsException e) {
			Logger.logWarn("!!!Soc, Packet length is not enough to parse DevCheck, len:"
							+ buffer.size());
		}

		return null;
	}
}
