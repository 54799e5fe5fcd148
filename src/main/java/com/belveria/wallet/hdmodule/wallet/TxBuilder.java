package com.belveria.wallet.hdmodule.wallet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.Coin;
import org.bitcoinj.core.DumpedPrivateKey;
import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.Sha256Hash;
import org.bitcoinj.core.Transaction;
import org.bitcoinj.core.TransactionInput;
import org.bitcoinj.core.TransactionOutPoint;
import org.bitcoinj.core.TransactionOutput;
import org.bitcoinj.core.Utils;
import org.bitcoinj.core.VarInt;
import org.bitcoinj.crypto.TransactionSignature;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.params.TestNet3Params;
import org.bitcoinj.script.Script;
import org.bitcoinj.script.ScriptBuilder;
import org.consenlabs.tokencore.wallet.Wallet;
import org.consenlabs.tokencore.wallet.model.TokenException;
import org.consenlabs.tokencore.wallet.transaction.TxSignResult;

/**
 * 比特币交易构造与签名 <p>
 * Spends the unspent outputs in their order until they cover amount and fee, pays amount to the
 * receiver and the rest back to the wallet, and signs every input with the wallet's key. fee is in
 * satoshis, already worked out from the chosen fee rate.
 */
public class TxBuilder {

    private String toAddress;

    /**
     * Receive index of the change address: 0 is the wallet's own address.
     */
    private int changeIdx;

    private long amount;

    private long fee;

    private ArrayList<UnspentOutput> outputs;

    public TxBuilder(String toAddress, int changeIdx, long amount, long fee, ArrayList<UnspentOutput> outputs) {
        this.toAddress = toAddress;
        this.changeIdx = changeIdx;
        this.amount = amount;
        this.fee = fee;
        this.outputs = outputs;
    }

    /**
     * Legacy (P2PKH) inputs: each scriptSig holds the signature and the public key.
     *
     * @param netFlag 0-主网 1-测试网
     * @return the signed transaction as hex
     */
    public TxSignResult signTransaction(String netFlag, String password, Wallet wallet) {
        NetworkParameters params = getNetworkParams(netFlag);
        ECKey key = DumpedPrivateKey.fromBase58(params, wallet.exportPrivateKey(password)).getKey();
        List<UnspentOutput> spent = new ArrayList<>();
        Transaction tx = buildTransaction(params, wallet, spent);
        // All inputs are added before any is signed, since each signature covers every input.
        for (int i = 0; i < spent.size(); i++) {
            Script scriptPubKey = new Script(Utils.HEX.decode(spent.get(i).scriptPubKey));
            TransactionSignature signature = tx.calculateSignature(i, key, scriptPubKey, Transaction.SigHash.ALL, false);
            tx.getInput(i).setScriptSig(ScriptBuilder.createInputScript(signature, key));
        }
        return new TxSignResult(Utils.HEX.encode(tx.bitcoinSerialize()));
    }

    /**
     * Nested segwit (P2SH-P2WPKH) inputs. bitcoinj 0.14 knows no segwit, so the BIP143 signature
     * hash and the witness serialization (BIP144) are done here: each scriptSig only pushes the
     * redeem script OP_0 PUSH20 HASH160(pubkey), and each witness holds the signature and the
     * public key.
     *
     * @param netFlag 0-主网 1-测试网
     * @return the signed transaction as hex, witness included
     */
    public TxSignResult signSegWitTransaction(String netFlag, String password, Wallet wallet) throws IOException {
        NetworkParameters params = getNetworkParams(netFlag);
        ECKey key = DumpedPrivateKey.fromBase58(params, wallet.exportPrivateKey(password)).getKey();
        List<UnspentOutput> spent = new ArrayList<>();
        Transaction tx = buildTransaction(params, wallet, spent);

        ByteArrayOutputStream prevouts = new ByteArrayOutputStream();
        ByteArrayOutputStream sequences = new ByteArrayOutputStream();
        for (TransactionInput input : tx.getInputs()) {
            prevouts.write(input.getOutpoint().bitcoinSerialize());
            Utils.uint32ToByteStreamLE(input.getSequenceNumber(), sequences);
        }
        ByteArrayOutputStream outs = new ByteArrayOutputStream();
        for (TransactionOutput output : tx.getOutputs()) {
            outs.write(output.bitcoinSerialize());
        }
        byte[] hashPrevouts = Sha256Hash.hashTwice(prevouts.toByteArray());
        byte[] hashSequence = Sha256Hash.hashTwice(sequences.toByteArray());
        byte[] hashOutputs = Sha256Hash.hashTwice(outs.toByteArray());
        // The script code of a P2WPKH input is the P2PKH script of its key hash.
        byte[] scriptCode = ScriptBuilder.createOutputScript(key.toAddress(params)).getProgram();
        Script redeemScript = new ScriptBuilder().smallNum(0).data(key.getPubKeyHash()).build();

        ByteArrayOutputStream witnesses = new ByteArrayOutputStream();
        for (int i = 0; i < spent.size(); i++) {
            TransactionInput input = tx.getInput(i);
            ByteArrayOutputStream preimage = new ByteArrayOutputStream();
            Utils.uint32ToByteStreamLE(tx.getVersion(), preimage);
            preimage.write(hashPrevouts);
            preimage.write(hashSequence);
            preimage.write(input.getOutpoint().bitcoinSerialize());
            preimage.write(new VarInt(scriptCode.length).encode());
            preimage.write(scriptCode);
            Utils.int64ToByteStreamLE(spent.get(i).value, preimage);
            Utils.uint32ToByteStreamLE(input.getSequenceNumber(), preimage);
            preimage.write(hashOutputs);
            Utils.uint32ToByteStreamLE(tx.getLockTime(), preimage);
            Utils.uint32ToByteStreamLE(Transaction.SigHash.ALL.value, preimage);
            byte[] signature = new TransactionSignature(key.sign(Sha256Hash.twiceOf(preimage.toByteArray())),
                    Transaction.SigHash.ALL, false).encodeToBitcoin();

            input.setScriptSig(new ScriptBuilder().data(redeemScript.getProgram()).build());
            witnesses.write(new VarInt(2).encode());
            witnesses.write(new VarInt(signature.length).encode());
            witnesses.write(signature);
            witnesses.write(new VarInt(key.getPubKey().length).encode());
            witnesses.write(key.getPubKey());
        }

        // version | marker 0x00 | flag 0x01 | inputs | outputs | witnesses | lock time
        byte[] base = tx.bitcoinSerialize();
        ByteArrayOutputStream signedTx = new ByteArrayOutputStream();
        signedTx.write(base, 0, 4);
        signedTx.write(0);
        signedTx.write(1);
        signedTx.write(base, 4, base.length - 8);
        signedTx.write(witnesses.toByteArray());
        signedTx.write(base, base.length - 4, 4);
        return new TxSignResult(Utils.HEX.encode(signedTx.toByteArray()));
    }

    private static NetworkParameters getNetworkParams(String netFlag) {
        return "0".equals(netFlag) ? MainNetParams.get() : TestNet3Params.get();
    }

    /**
     * The unsigned transaction; the outputs it spends are added to spent, in input order.
     */
    private Transaction buildTransaction(NetworkParameters params, Wallet wallet, List<UnspentOutput> spent) {
        Transaction tx = new Transaction(params);
        long total = 0;
        for (UnspentOutput output : outputs) {
            if (total >= amount + fee) {
                break;
            }
            if (output != null) {
                TransactionOutPoint outPoint = new TransactionOutPoint(params, output.vout, Sha256Hash.wrap(output.txHash));
                tx.addInput(new TransactionInput(params, tx, new byte[0], outPoint));
                spent.add(output);
                total += output.value;
            }
        }
        if (total < amount + fee) {
            throw new TokenException("insufficient_funds");
        }
        tx.addOutput(Coin.valueOf(amount), Address.fromBase58(params, toAddress));
        // Change below the dust limit is left to the miner.
        long change = total - amount - fee;
        if (change >= Transaction.MIN_NONDUST_OUTPUT.value) {
            String changeAddress = changeIdx == 0 ? wallet.getAddress() : wallet.newReceiveAddress(changeIdx);
            tx.addOutput(Coin.valueOf(change), Address.fromBase58(params, changeAddress));
        }
        return tx;
    }

    /**
     * One unspent output of the wallet, as blockchain.info lists it.
     */
    public static class UnspentOutput {

        /**
         * Transaction id in the usual (big endian) hex form.
         */
        private String txHash;

        private int vout;

        /**
         * In satoshis.
         */
        private long value;

        private String address;

        /**
         * Hex of the output's locking script.
         */
        private String scriptPubKey;

        private String derivedPath;

        public UnspentOutput(String txHash, int vout, long value, String address, String scriptPubKey, String derivedPath) {
            this.txHash = txHash;
            this.vout = vout;
            this.value = value;
            this.address = address;
            this.scriptPubKey = scriptPubKey;
            this.derivedPath = derivedPath;
        }

        public long getValue() {
            return value;
        }
    }
}
