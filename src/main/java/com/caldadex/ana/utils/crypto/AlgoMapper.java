/*
 * Converts hash algorithm names to one-byte ids and back; an id is simply the name's index in a
 * fixed array, so reordering the array changes existing ids.
 */
package com.caldadex.ana.utils.crypto;

/**
 * Maps hash algorithm names to single-byte ids and back.
 */
class AlgoMapper {
	private final String[] algos_ = { "MD5", "SHA", MessageHash.CRC32, MessageHash.ADLER32, MessageHash.SHA256 };
	
	String byteToAlgo(byte id) {
		if (id < 0 || id >= algos_.length) {
			throw new IllegalArgumentException("no algorithm maps to " + id);
		}
		return algos_[id];
	}
	
	byte algoToId(String algo) {
		for (byte b = 0; b < algos_.length; b++) {
			if (algos_[b].equals(algo)) {
				return b;
			}
		}
		throw new IllegalArgumentException("no id for " + algo);
	}
	
}
