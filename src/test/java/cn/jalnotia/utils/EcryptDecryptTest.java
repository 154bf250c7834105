/*
 * Checks that EcryptDecrypt round-trips text: bytes from encrypt, written to a temporary file and
 * decrypted with the same name, come back unchanged, while decrypting a file that does not exist
 * returns false.
 */
package cn.jalnotia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class EcryptDecryptTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encryptedBytesDecryptAndAMissingFileFails() throws Exception {
        byte[] plain = "101|I-abc|1700000000".getBytes("UTF-8");
        File in = folder.newFile("book.enc");
        // The text goes through UTF-8 both ways, so the decrypted bytes can be compared with plain
        // byte for byte.
        Files.write(in.toPath(), EcryptDecrypt.encrypt(new String(plain, "UTF-8"), "book"));

        File out = new File(folder.getRoot(), "book.epub");
        assertTrue(EcryptDecrypt.decrypt(in, out, "book"));
        assertArrayEquals(plain, Files.readAllBytes(out.toPath()));

        File missing = new File(folder.getRoot(), "missing.enc");
        // Only the false result is asserted here.
        assertFalse(EcryptDecrypt.decrypt(missing, new File(folder.getRoot(), "x.epub"), "book"));
    }
}
