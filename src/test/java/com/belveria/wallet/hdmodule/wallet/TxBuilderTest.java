/*
 * Imports one fixed key as a bitcoinj testnet wallet, once as a legacy address and once as a
 * nested segwit address, and has TxBuilder sign a payment from three made-up unspent outputs. The
 * legacy result is checked by running each input's script through bitcoinj. The segwit result is
 * split by hand, because the test parses it through bitcoinj as a plain transaction and reads the
 * witness bytes itself. Each witness signature is then checked against a BIP143 hash computed in
 * bip143Hash. Both paths share the expected amount and change through assertPaysAmountAndChange.
 */
package com.belveria.wallet.hdmodule.wallet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belveria.wallet.hdmodule.wallet.TxBuilder.UnspentOutput;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.Sha256Hash;
import org.bitcoinj.core.Transaction;
import org.bitcoinj.core.TransactionInput;
import org.bitcoinj.core.TransactionOutput;
import org.bitcoinj.core.Utils;
import org.bitcoinj.params.TestNet3Params;
import org.bitcoinj.script.Script;
import org.bitcoinj.script.ScriptBuilder;
import org.consenlabs.tokencore.wallet.Wallet;
import org.consenlabs.tokencore.wallet.WalletManager;
import org.consenlabs.tokencore.wallet.model.Metadata;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;

/** A BTC transfer is signed from the wallet's unspent outputs: legacy and nested segwit inputs. */
@RunWith(RobolectricTestRunner.class)
public class TxBuilderTest {

    /**
     * Addresses and WIF keys are all encoded for testnet, so the wallet import and the address
     * checks must agree on these parameters.
     */
    private static final NetworkParameters PARAMS = TestNet3Params.get();
    private static final ECKey KEY = ECKey.fromPrivate(new BigInteger("4a5f1e2d3c4b5a69788796a5b4c3d2e1f00112233445566778899aabbccddeef", 16));
    /**
     * Recipient address derived from a second key, so it can never equal the wallet's own change
     * address.
     */
    private static final String TO = ECKey.fromPrivate(BigInteger.valueOf(777)).toAddress(PARAMS).toBase58();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * segWit is passed straight into the wallet metadata; the tests use "NORMAL" for a legacy
     * address and "P2WPKH" for a nested segwit one.
     */
    private Wallet importWallet(String segWit) {
        // Points the wallet manager's storage at this test's temporary folder, so the imported
        // keystore is written there and removed after the test.
        WalletManager.storage = () -> folder.getRoot();
        return WalletManager.importWalletFromPrivateKey(new Metadata("BITCOIN", "TESTNET", "w", "hint", segWit),
                KEY.getPrivateKeyAsWiF(PARAMS), "password1", true);
    }

    /** 30000 and 50000 cover 60000 + fee 10000; the third output stays unspent. */
    private static ArrayList<UnspentOutput> unspent(Wallet wallet, Script lock) {
        // Each output gets a distinct transaction id (the SHA-256 of one byte, i) and output index
        // i + 1. They all pay to the given locking script, and that script's hex is what the
        // signer reads as the previous output's script.
        ArrayList<UnspentOutput> list = new ArrayList<>();
        long[] values = {30000, 50000, 40000};
        for (int i = 0; i < values.length; i++) {
            list.add(new UnspentOutput(Sha256Hash.of(new byte[]{(byte) i}).toString(), i + 1, values[i],
                    wallet.getAddress(), Utils.HEX.encode(lock.getProgram()), "0/0"));
        }
        return list;
    }

    private static void assertPaysAmountAndChange(Transaction tx, Wallet wallet) {
        // Only the first two outputs are spent: 30000 + 50000 = 80000 covers 70000, so the third
        // stays unspent.
        assertEquals(2, tx.getInputs().size());
        assertEquals(60000, tx.getOutput(0).getValue().value);
        assertEquals(TO, tx.getOutput(0).getScriptPubKey().getToAddress(PARAMS).toBase58());
        // Change is 80000 - 60000 - 10000 fee = 10000, returned to the wallet's own address as the
        // second output.
        assertEquals(10000, tx.getOutput(1).getValue().value);
        assertEquals(wallet.getAddress(), tx.getOutput(1).getScriptPubKey().getToAddress(PARAMS).toBase58());
    }

    @Test
    public void legacySpendVerifies() throws Exception {
        Wallet wallet = importWallet("NORMAL");
        // For a legacy wallet the address is pay-to-pubkey-hash, and this script is what each
        // input must unlock.
        Script lock = ScriptBuilder.createOutputScript(Address.fromBase58(PARAMS, wallet.getAddress()));
        String hex = new TxBuilder(TO, 0, 60000, 10000, unspent(wallet, lock))
                .signTransaction("1", "password1", wallet).getSignedTx();

        Transaction tx = new Transaction(PARAMS, Utils.HEX.decode(hex));
        assertPaysAmountAndChange(tx, wallet);
        for (int i = 0; i < tx.getInputs().size(); i++) {
            // correctlySpends throws a ScriptException if a signature or public key does not
            // satisfy the locking script, so any bad input fails the test.
            tx.getInput(i).getScriptSig().correctlySpends(tx, i, lock, Script.ALL_VERIFY_FLAGS);
        }
    }

    @Test
    public void segwitSpendCarriesBip143SignaturesOfTheWalletKey() throws Exception {
        // With P2WPKH metadata the wallet address is a P2SH address wrapping the witness program,
        // as the checks on the redeem script below confirm.
        Wallet wallet = importWallet("P2WPKH");
        Address p2sh = Address.fromBase58(PARAMS, wallet.getAddress());
        ArrayList<UnspentOutput> unspent = unspent(wallet, ScriptBuilder.createOutputScript(p2sh));
        byte[] raw = Utils.HEX.decode(new TxBuilder(TO, 0, 60000, 10000, unspent)
                .signSegWitTransaction("1", "password1", wallet).getSignedTx());

        // BIP144: version, marker 0, flag 1, inputs and outputs, one witness per input, lock time
        assertEquals(0, raw[4]);
        assertEquals(1, raw[5]);
        byte[] version = Arrays.copyOf(raw, 4);
        // Everything between the flag and the final four-byte lock time: inputs, outputs, then the
        // witnesses.
        byte[] body = Arrays.copyOfRange(raw, 6, raw.length - 4);
        // bitcoinj reads the first witness bytes as the lock time: what it read before them ends the outputs
        int cursor = new Transaction(PARAMS, concat(version, body)).getMessageSize() - 8;
        // Rebuilds a plain transaction from version, inputs and outputs, and the real lock time,
        // which bitcoinj can parse fully.
        Transaction tx = new Transaction(PARAMS, concat(version, Arrays.copyOf(body, cursor),
                Arrays.copyOfRange(raw, raw.length - 4, raw.length)));
        assertPaysAmountAndChange(tx, wallet);

        for (int i = 0; i < tx.getInputs().size(); i++) {
            // Each witness holds exactly two items, the signature and then the public key, each
            // with a one-byte length prefix; those lengths stay below 0xfd, so a single byte is
            // the whole varint.
            assertEquals(2, body[cursor++]);
            byte[] signature = Arrays.copyOfRange(body, cursor + 1, cursor + 1 + body[cursor]);
            cursor += 1 + signature.length;
            byte[] pubKey = Arrays.copyOfRange(body, cursor + 1, cursor + 1 + body[cursor]);
            cursor += 1 + pubKey.length;

            assertArrayEquals(KEY.getPubKey(), pubKey);
            // The scriptSig pushes only the redeem script, so its first chunk is the witness
            // program.
            byte[] redeemScript = tx.getInput(i).getScriptSig().getChunks().get(0).data;
            // A version 0 witness program is the byte 0, a push of 20, then the HASH160 of the
            // public key.
            assertArrayEquals(concat(new byte[]{0, 20}, Utils.sha256hash160(pubKey)), redeemScript);
            // Hashing that redeem script must give the P2SH address the output was locked to.
            assertArrayEquals(p2sh.getHash160(), Utils.sha256hash160(redeemScript));
            // The last byte of the witness signature is the sighash type and is not part of the
            // DER encoding.
            assertEquals(Transaction.SigHash.ALL.value, signature[signature.length - 1]);
            // Relies on inputs being in the order of the unspent list, since the BIP143 hash
            // commits to the spent output's value.
            assertTrue(ECKey.verify(bip143Hash(tx, i, pubKey, unspent.get(i).getValue()).getBytes(),
                    ECKey.ECDSASignature.decodeFromDER(Arrays.copyOf(signature, signature.length - 1)), pubKey));
        }
        // Every witness byte must be consumed, so an extra or oversized witness fails here.
        assertEquals(body.length, cursor);
    }

    /** BIP143 signature hash of a P2WPKH input with SIGHASH_ALL. */
    private static Sha256Hash bip143Hash(Transaction tx, int index, byte[] pubKey, long value) throws IOException {
        // Three streams gather all outpoints, all sequence numbers and all outputs, which BIP143
        // hashes once for every input.
        ByteArrayOutputStream prevouts = new ByteArrayOutputStream();
        ByteArrayOutputStream sequences = new ByteArrayOutputStream();
        ByteArrayOutputStream outputs = new ByteArrayOutputStream();
        for (TransactionInput input : tx.getInputs()) {
            prevouts.write(input.getOutpoint().bitcoinSerialize());
            Utils.uint32ToByteStreamLE(input.getSequenceNumber(), sequences);
        }
        for (TransactionOutput output : tx.getOutputs()) {
            outputs.write(output.bitcoinSerialize());
        }
        ByteArrayOutputStream preimage = new ByteArrayOutputStream();
        Utils.uint32ToByteStreamLE(tx.getVersion(), preimage);
        preimage.write(Sha256Hash.hashTwice(prevouts.toByteArray()));
        preimage.write(Sha256Hash.hashTwice(sequences.toByteArray()));
        // The outpoint of the input being signed, by its serialization of transaction id and
        // index.
        preimage.write(tx.getInput(index).getOutpoint().bitcoinSerialize());
        // The script code for P2WPKH is the length-prefixed pay-to-pubkey-hash script of the key's
        // HASH160, as BIP143 requires.
        preimage.write(Utils.HEX.decode("1976a914" + Utils.HEX.encode(Utils.sha256hash160(pubKey)) + "88ac"));
        // The amount of the output being spent, as eight little-endian bytes.
        Utils.int64ToByteStreamLE(value, preimage);
        Utils.uint32ToByteStreamLE(tx.getInput(index).getSequenceNumber(), preimage);
        preimage.write(Sha256Hash.hashTwice(outputs.toByteArray()));
        Utils.uint32ToByteStreamLE(tx.getLockTime(), preimage);
        // Sighash type ALL (1), written as four bytes.
        Utils.uint32ToByteStreamLE(1, preimage);
        // Double SHA-256 of the preimage is the digest that the witness signature signs.
        return Sha256Hash.twiceOf(preimage.toByteArray());
    }

    /**
     * Joins byte arrays in order; with no parts it returns an empty array.
     */
    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        return out.toByteArray();
    }
}
