/*
 * Stand-in for the smart ring ("极爱戒指") held to the phone: an NFC Forum type 2 tag (NfcA + Ndef, 137
 * bytes of NDEF memory, like an NTAG213) together with the phone's NFC service that talks to it. On a
 * phone an android.nfc.Tag reaches its tag through INfcTag, a binder into the system NFC process; under
 * Robolectric there is none (ShadowNfcAdapter.createMockTag() gives a Tag without technologies or service),
 * so this class answers the INfcTag calls itself: the NDEF state, reading, and writing an NDEF message into
 * its memory (refused with ERROR_IO when it does not fit). discover() gives the Tag the phone would hand to
 * the foreground activity. Robolectric's ShadowBasicTagTechnology turns connect() into a flag that never
 * reaches the tag service, so the Tag is handed over connected to its Ndef technology, as the real
 * connect() leaves it (else Ndef.writeNdefMessage refuses with "Call connect() first!").
 */
package standin;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class RingTag implements InvocationHandler {
	private static final int MAX_SIZE = 137;

	private final byte[] id;
	private NdefMessage message;

	public RingTag(byte[] id) {
		this.id = id;
	}

	/** The ring comes into the field: the Tag the phone delivers in EXTRA_TAG. */
	public Tag discover() {
		Bundle nfcA = new Bundle();
		nfcA.putShort(NfcA.EXTRA_SAK, (short) 0);
		nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[] { 0x44, 0x00 });
		Bundle ndef = new Bundle();
		ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
		ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, MAX_SIZE);
		ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
		ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
		INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
				new Class<?>[] { INfcTag.class }, this);
		Tag tag = new Tag(id, new int[] { TagTechnology.NFC_A, TagTechnology.NDEF }, new Bundle[] { nfcA, ndef }, 1, 1L,
				service);
		tag.setConnectedTechnology(TagTechnology.NDEF);
		return tag;
	}

	/** What the ring holds now (null while nothing was written). */
	public NdefMessage message() {
		return message;
	}

	@Override
	public synchronized Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "isNdef":
		case "isPresent":
		case "isTagUpToDate":
		case "ndefIsWritable":
			// Presence and writability are fixed at true here, so the ring never leaves the field,
			// unlike a real tag, which can be pulled away mid-write.
			return true;
		case "ndefRead":
			return message;
		case "ndefWrite":
			NdefMessage m = (NdefMessage) args[1];
			if (m.toByteArray().length > MAX_SIZE) {
				return -1; // ErrorCodes.ERROR_IO
			}
			message = m;
			return 0;
		default:
			// connect, setTimeout...: ErrorCodes.SUCCESS; nothing else is asked of this tag
			Class<?> type = method.getReturnType();
			return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
		}
	}
}
