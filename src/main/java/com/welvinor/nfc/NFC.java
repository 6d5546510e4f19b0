package com.welvinor.nfc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.widget.Toast;

import java.io.IOException;
import java.nio.charset.Charset;

@SuppressLint("NewApi")
public class NFC {

	/**
	 * Writes one absolute-URI record with empty type and id. An NDEF tag is written in place; a
	 * formatable tag is formatted with the message. Returns true only after a successful write or
	 * format; every failure shows a toast and returns false.
	 */
	public static boolean writeTag(Context con, Tag tag) {
		// Record with actual data we care about
		NdefRecord relayRecord = new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI, "relay://relay.example/applicationUp".getBytes(Charset.forName("US-ASCII")), new byte[0], new byte[0]);

		// Complete NDEF message with the record
		NdefMessage message = new NdefMessage(new NdefRecord[] { relayRecord });
		try {
			// If the tag is already formatted, just write the message to it
			Ndef ndef = Ndef.get(tag);
			if (ndef != null) {
				ndef.connect();

				// Make sure the tag is writable
				if (!ndef.isWritable()) {
					Toast.makeText(con, "nfcReadOnlyErrorTitle", Toast.LENGTH_SHORT).show();
					ndef.close();
					return false;
				}

				// Check if there's enough space on the tag for the message
				int size = message.toByteArray().length;
				// The check compares the encoded message's byte length against the tag's capacity
				// before writing, so an oversized message never reaches writeNdefMessage.
				if (ndef.getMaxSize() < size) {
					Toast.makeText(con, "nfcReadOnlyErrorTitle", Toast.LENGTH_SHORT).show();
					ndef.close();
					return false;
				}

				// Both early returns above close the connection by hand because they sit outside
				// this try. From here on, the finally closes it on every path.
				try {
					ndef.writeNdefMessage(message);

					Toast.makeText(con, "nfcWrittenTitle", Toast.LENGTH_SHORT).show();
					return true;
				} catch (TagLostException e) {
					Toast.makeText(con, "nfcTagLostErrorTitle", Toast.LENGTH_SHORT).show();
					return false;
				} catch (IOException | FormatException e) {
					Toast.makeText(con, "nfcFormattingErrorTitle", Toast.LENGTH_SHORT).show();
					return false;
				} finally {
					ndef.close();
				}
				// If the tag is not formatted, format it with the message
			} else {
				// Formatting is tried only when Ndef.get returned null, so a tag already in NDEF
				// format is never reformatted.
				NdefFormatable format = NdefFormatable.get(tag);
				if (format != null) {
					try {
						format.connect();
						format.format(message);

						Toast.makeText(con, "nfcWrittenTitle", Toast.LENGTH_SHORT).show();
						return true;
					} catch (TagLostException e) {
						Toast.makeText(con, "nfcTagLostErrorTitle", Toast.LENGTH_SHORT).show();
						return false;
					} catch (IOException | FormatException e) {
						Toast.makeText(con, "nfcFormattingErrorTitle", Toast.LENGTH_SHORT).show();
						return false;
					} finally {
						format.close();
					}
				} else {
					Toast.makeText(con, "nfcNoNdefErrorTitle", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		} catch (Exception e) {
			Toast.makeText(con, "nfcUnknownErrorTitle", Toast.LENGTH_SHORT).show();
			return false;
		}

	}
}
