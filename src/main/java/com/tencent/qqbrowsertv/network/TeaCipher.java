/*
 * Encrypts and decrypts byte arrays with a 16-byte key, using a 64-bit block cipher in a chained
 * mode. encrypt lays out one header byte (random high bits, pad count in the low 3), that many
 * random pad bytes, 2 random salt bytes, the plaintext and 7 zero bytes, then enciphers each
 * 8-byte block through cryptBlock. decrypt reverses this through nextDecryptBlock and rejects the
 * input when the 7 trailing bytes are not zero. The working state lives in instance fields, so
 * calls on one instance must not overlap.
 */
package com.tencent.qqbrowsertv.network;

import android.util.Log;

import com.tencent.qqbrowsertv.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public class TeaCipher {

    /**
     * Supplies the random header bits, pad bytes and salt bytes.
     */
    private final static Random random = new SecureRandom();
    
    // 加密解密操作所需的变量 -- begin
    
    private int blockPos;
    
    /**
     * Counts salt or zero bytes while a padding loop runs.
     */
    private int paddingCount;
    
    /**
     * Offset in output (encrypt) or cypher (decrypt) of the block being processed.
     */
    private int outputPos;
    
    /**
     * Offset of the previous cipher block, which is XORed into the current one.
     */
    private int prevPos;
    
    /**
     * Count of cipher bytes already consumed while decrypting.
     */
    private int processedLen;
    
    /**
     * True until the first block is enciphered, while iv is still all zeros.
     */
    private boolean firstBlock;
    
    private byte[] block;
    
    private byte[] iv;
    
    private byte[] key;
    
    private byte[] output;
    
    // 加密解密操作所需的变量 -- end
    
    public TeaCipher(byte[] key) {
        // 校验密钥长度
        if (key == null || key.length != 16) {
        	// Both rounds read 16 key bytes, so any other length is rejected here.
        	throw new IllegalArgumentException("Key length must be 16!");
        }
        firstBlock = true;
        this.key = key;
    }
    
    /**
     * 对字节数组进行加密
     * 
     * @param plain
     * 要加密的明文
     * @return 加密后的字节数组 
     */
    public final byte[] encrypt(byte[] plain) {
    	if (plain == null)
			return null;
    	int datalen = plain.length;
		block = new byte[8];
		iv = new byte[8];
		blockPos = 1;
		paddingCount = 0;
		outputPos = 0;
		prevPos = 0;
		firstBlock = true;
		
		// Pads the total length to a multiple of 8. For datalen 5: (5+10)%8 = 7, so 1 pad byte and
		// a 16-byte output.
		blockPos = ((datalen + 0xa) % 8);
		if (blockPos != 0)
			blockPos = 8 - blockPos;
		output = new byte[(blockPos + datalen + 10)];
		// 首字节低3位记录填充长度
		block[0] = (byte) ((0xf8 & random.nextInt()) | blockPos);
		for (int i = 1; i <= blockPos; i++)
			block[i] = (byte) (random.nextInt() & 0xff);
		// Steps past the header byte as well as the pad bytes.
		blockPos++;
		for (int j = 0; j < 8; j++)
			iv[j] = 0;
		for (paddingCount = 1; paddingCount <= 2;) {
			if (blockPos < 8) {
				block[blockPos++] = (byte) (random.nextInt() & 0xff);
				paddingCount++;
			}
			if (blockPos == 8)
				cryptBlock();
		}

		for (int k = 0; datalen > 0;) {
			if (blockPos < 8) {
				block[blockPos++] = plain[k++];
				datalen--;
			}
			if (blockPos == 8)
				cryptBlock();
		}

		// The 7 zero bytes written here are what decrypt checks to detect a wrong key or damaged
		// data.
		for (paddingCount = 1; paddingCount <= 7;) {
			if (blockPos < 8) {
				block[blockPos++] = 0;
				paddingCount++;
			}
			if (blockPos == 8)
				cryptBlock();
		}

		return output;
    }
    
    /**
     * 对字节数组进行解密
     * 
     * @param cypher
     * 要解密的密文
     * @return 解密后的字节数组 
     */
    public final byte[] decrypt(byte[] cypher) {
    	if (cypher == null)
			return null;
    	int datalen = cypher.length;
		outputPos = 0;
		prevPos = 0;
		byte[] zerobytes = new byte[8];
		// The smallest output is 16 bytes: with datalen 0, (0+10)%8 = 2 gives 6 pad bytes and
		// 6+0+10 = 16.
		if ((datalen % 8 != 0) || (datalen < 16))
			return null;
		iv = decipher(cypher);
		if (iv == null)
			return null;
		// Reads the pad count from the low 3 bits of the first deciphered byte.
		blockPos = (7 & iv[0]);
		datalen = (datalen - blockPos) - 10;
		if (datalen < 0)
			return null;
		for (int i = 0; i < zerobytes.length; i++)
			zerobytes[i] = 0;

		output = new byte[datalen];
		prevPos = 0;
		// The first block has already been deciphered, so the cipher offsets start at 8.
		outputPos = 8;
		processedLen = 8;
		blockPos++;
		for (paddingCount = 1; paddingCount <= 2;) {
			if (blockPos < 8) {
				blockPos++;
				paddingCount++;
			}
			if (blockPos == 8) {
				if (!nextDecryptBlock(cypher, cypher.length))
					return null;
				zerobytes = cypher;
			}
		}
		
		for (int j1 = 0; datalen != 0;) {
			if (blockPos < 8) {
				// Each plaintext byte is the deciphered byte XOR the previous cipher block; for
				// the first block that is the zero array.
				output[j1] = (byte) (zerobytes[prevPos + 0 + blockPos] ^ iv[blockPos]);
				j1++;
				datalen--;
				blockPos++;
			}
			if (blockPos == 8) {
				prevPos = outputPos - 8;
				if (!nextDecryptBlock(cypher, cypher.length))
					return null;
				zerobytes = cypher;
			}
		}
		
		// Any nonzero trailing byte makes the whole result null.
		for (paddingCount = 1; paddingCount < 8;) {
			if (blockPos < 8) {
				if ((zerobytes[prevPos + 0 + blockPos] ^ iv[blockPos]) != 0)
					return null;
				blockPos++;
			}
			if (blockPos == 8) {
				prevPos = outputPos;
				if (!nextDecryptBlock(cypher, cypher.length))
					return null;
				zerobytes = cypher;
			}
			paddingCount++;
		}

		return output;
    }
    
    /**
     * 加密8字节
     * 
     * @param input
     * 原始输入字节, byte[8]
     * @return 加密值 byte[8]
     */
	private byte[] encipher(byte[] input) {
		if (input == null) {
			return null;
		}
		ByteArrayOutputStream bout = null;
		DataOutputStream dos = null;
		try {
			long y = readUnsignedInt(input, 0);
			long z = readUnsignedInt(input, 4);
			long k0 = readUnsignedInt(key, 0);
			long k1 = readUnsignedInt(key, 4);
			long k2 = readUnsignedInt(key, 8);
			long k3 = readUnsignedInt(key, 12);
			
			long delta = 0x9E3779B9;
			long sum = 0;
			int n = 16;
			while (n-- > 0) {
				// Masking each step keeps the arithmetic unsigned 32-bit inside a long.
				sum = (sum + delta) & 0xffffffffL; 
				y = (y + (((z << 4) + k0) ^ (z + sum) ^ ((z >> 5) + k1))) & 0xffffffffL;
				z = (z + (((y << 4) + k2) ^ (y + sum) ^ ((y >> 5) + k3))) & 0xffffffffL;
			}
			
			bout = new ByteArrayOutputStream(8);
			dos = new DataOutputStream(bout);
			// Writes y then z as big-endian ints, which produces the 8 output bytes.
			dos.writeInt((int) y);
			dos.writeInt((int) z);
			return bout.toByteArray();
		} catch (IOException ioe) {
			Log.e(TeaCipher.class.getName(), "encoding error", ioe);
		} finally {
			FileUtils.closeQuietly(dos);
			FileUtils.closeQuietly(bout);
		}
		return null;
	}
    
    /**
     * 解密8字节
     * 
     * @param input
     * 密文
     * @return 明文
     */
	private byte[] decipher(byte[] input) {
		if (input == null) {
			return null;
		}
		ByteArrayOutputStream bout = null;
		DataOutputStream dos = null;
		try {
			long y = readUnsignedInt(input, 0);
			long z = readUnsignedInt(input, 4);
			long k0 = readUnsignedInt(key, 0);
			long k1 = readUnsignedInt(key, 4);
			long k2 = readUnsignedInt(key, 8);
			long k3 = readUnsignedInt(key, 12);
			
			long delta = 0x9E3779B9;
			// Starts at 16 × 0x9E3779B9 mod 2^32 = 0xE3779B90, so the 16 rounds run in reverse
			// order.
			long sum = 0xe3779b90L;
			int n = 16;
			while (n-- > 0) {
				z = (z - (((y << 4) + k2) ^ (y + sum) ^ ((y >> 5) + k3))) & 0xffffffffL;
				y = (y - (((z << 4) + k0) ^ (z + sum) ^ ((z >> 5) + k1))) & 0xffffffffL;
				sum = (sum - delta) & 0xffffffffL;
			}
			
			bout = new ByteArrayOutputStream(8);
			dos = new DataOutputStream(bout);
			dos.writeInt((int) y);
			dos.writeInt((int) z);
			return bout.toByteArray();
		} catch (IOException ioe) {
			Log.e(TeaCipher.class.getName(), "decoding error", ioe);
		} finally {
			FileUtils.closeQuietly(dos);
			FileUtils.closeQuietly(bout);
		}
		return null;
	}
    
    /**
     * XORs the block with iv on the first block and with the previous cipher block after that,
     * enciphers it, XORs the result with iv, then saves the pre-cipher block as the next iv.
     */
    private void cryptBlock() {
		for (blockPos = 0; blockPos < 8; blockPos++)
			if (firstBlock)
				block[blockPos] ^= iv[blockPos];
			else
				block[blockPos] ^= output[prevPos + blockPos];

		System.arraycopy(encipher(block), 0, output, outputPos, 8);
		for (blockPos = 0; blockPos < 8; blockPos++)
			output[outputPos + blockPos] ^= iv[blockPos];

		System.arraycopy(block, 0, iv, 0, 8);
		prevPos = outputPos;
		outputPos += 8;
		blockPos = 0;
		firstBlock = false;
	}
    
    /**
     * Once processedLen reaches len, no further block exists, so it returns true without changing
     * iv; otherwise it XORs the next cipher block into iv and deciphers it.
     */
    private boolean nextDecryptBlock(byte[] input, int len) {
		for (blockPos = 0; blockPos < 8; blockPos++) {
			if (processedLen + blockPos < len)
				iv[blockPos] ^= input[outputPos + 0 + blockPos];
			else
				return true;
		}

		iv = decipher(iv);
		if (iv == null)
			return false;
		processedLen += 8;
		outputPos += 8;
		blockPos = 0;
		return true;
	}
    
    /**
     * 读取4字节并转成整型(无符号)
     * 
     * @param bytes
     * 字节数组
     * @param offset
     * 偏移量
     * @return 无符号整数值
     */
	private static long readUnsignedInt(byte[] bytes, int offset) {
		// Reads 4 bytes big-endian, so the bytes 01 02 03 04 give 0x01020304.
		long value = 0;
		for (int i = offset; i < offset + 4; i++) {
			value <<= 8;
			value |= (long) (0xff & bytes[i]);
		}
		value = ((value >>> 32 & 0xffffffffL) | (value & 0xffffffffL));
		return value;
	}
}
