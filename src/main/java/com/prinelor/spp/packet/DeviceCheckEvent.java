/*
 * Parses a device status report with readNext, so the buffer's read index must be at 0 when
 * fromBuffer is called. The base layout is 24 bytes: opcode, SIM 1/2 enable nibbles, two 7-byte
 * SIM codes, two ready bytes, a 4-byte little-endian battery value, a battery status byte and SIM
 * 1/2 roaming nibbles. A further 17 bytes, when present, carry SIM 3/4 enable nibbles, codes and
 * ready bytes and leave extended true. A short base section returns null; a short extension only
 * clears extended.
 */
package com.prinelor.spp.packet;

public final class DeviceCheckEvent extends EventBase {
	public boolean sim1Enabled = false;
	public boolean sim2Enabled = false;

	public byte[] sim1Code = new byte[7];

	public byte[] sim2Code = new byte[7];

	public byte sim1Ready = 0x00;

	public byte sim2Ready = 0x00;

	public int battery = 0;

	public byte batteryStatus = 0x00;

	public boolean extended = false;

	// Extended data
	public boolean sim3Enabled = false;
	public boolean sim4Enabled = false;
	public byte[] sim3Code = new byte[7];
	public byte[] sim4Code = new byte[7];

	public byte sim3Ready = 0x00;
	public byte sim4Ready = 0x00;
	public boolean sim1Roaming = false;
	public boolean sim2Roaming = false;

	public static DeviceCheckEvent fromBuffer(PacketBuffer buffer) {
		DeviceCheckEvent evt = new DeviceCheckEvent();

		try {
			evt.opcode = buffer.readNext();

			int val = buffer.readNext();
			// The low nibble enables SIM 1 and the high nibble SIM 2, so 0x10 enables only SIM 2.
			if ((byte) (val & 0x0f) != 0x00)
				evt.sim1Enabled = true;

			// The shift keeps working after sign extension because of the mask: 0xF0 read as -16
			// shifts to -1, and & 0x0f leaves 0x0F.
			if ((byte) (val >> 4 & 0x0f) != 0x00)
				evt.sim2Enabled = true;

			for (int i = 0; i < evt.sim1Code.length; i++)
				evt.sim1Code[i] = buffer.readNext();

			for (int i = 0; i < evt.sim2Code.length; i++)
				evt.sim2Code[i] = buffer.readNext();

			evt.sim1Ready = buffer.readNext();
			evt.sim2Ready = buffer.readNext();

			// little-endian int
			int byte0 = buffer.readNext();
			int byte1 = buffer.readNext();

			int byte2 = buffer.readNext();

			int byte3 = buffer.readNext();

			// Each byte is masked after shifting to drop sign extension; bytes 0x64, 0x00, 0x00,
			// 0x00 give 100, and 0xFF in byte0 adds 255 rather than -1.
			evt.battery = (byte0 & 0xFF) | (byte1 << 8 & 0xFF00)
					| (byte2 << 16 & 0x00FF0000)
					| (byte3 << 24 & 0xFF000000);

			evt.batteryStatus = buffer.readNext();

			val = buffer.readNext();
			if ((byte) (val & 0x0f) != 0x00)
				evt.sim1Roaming = true;
			if ((byte) (val >> 4 & 0x0f) != 0x00)
				evt.sim2Roaming = true;

			// Attempt to parse extended data, might not parse

			try {
				// Set before reading so a complete extension returns true; fields filled before a
				// short extension runs out keep their values even though extended is reset.
				evt.extended = true;
				val = buffer.readNext();
				if ((byte) (val & 0x0f) != 0x00)
					evt.sim3Enabled = true;

				if ((byte) (val >> 4 & 0x0f) != 0x00)
					evt.sim4Enabled = true;

				for (int i = 0; i < evt.sim1Code.length; i++)
					evt.sim3Code[i] = buffer.readNext();

				for (int i = 0; i < evt.sim2Code.length; i++)
					evt.sim4Code[i] = buffer.readNext();

				evt.sim3Ready = buffer.readNext();
				evt.sim4Ready = buffer.readNext();

				return evt;
			} catch (IndexOutOfBoundsException e2) {

				evt.extended = false;
				return evt;
			}
		} catch (IndexOutOfBoundsException e) {
			// Only a short base section reaches here; after logging it falls through to return
			// null.
			Logger.logWarn("!!!Soc, Packet length is not enough to parse DevCheck, len:"
							+ buffer.size());
		}

		return null;
	}
}
