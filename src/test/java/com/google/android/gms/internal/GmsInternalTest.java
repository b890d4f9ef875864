/*
 * Checks two kinds of generated code. The first test builds messages of several nano-protobuf
 * classes, serializes them with MessageNano.toByteArray and parses them back, expecting equal
 * messages, equal hashes and intact nested and repeated values. The second sends calls through
 * binder proxies in both directions. A service stub is reached through a proxy, and the callbacks
 * it makes travel as transactions to a plain Binder that hands them to the callback stub.
 */
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.AttestationData;
import com.google.android.gms.safetynet.SafeBrowsingData;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

@RunWith(RobolectricTestRunner.class)
public class GmsInternalTest {

    @Test
    public void aMessageOfEachProtoFileIsParsedBackWithTheSameFields() throws Exception {
        CacheProtos.ExperimentConfig config = new CacheProtos.ExperimentConfig();
        config.name = "receipts";
        config.level = 2;
        config.includeTags = new String[]{"a", "b"};
        config.moduleVersion = new CacheProtos.ModuleVersion();
        config.moduleVersion.startTime = 1700000000000L;
        config.moduleVersion.tag = "v9";
        config.labels = new CacheProtos.LabelInfo();
        config.labels.title = "Título";
        CacheProtos.ExperimentConfig config2 = CacheProtos.ExperimentConfig.parseFrom(MessageNano.toByteArray(config));
        // equals and hashCode are compared together, so both must cover the same nested fields.
        assertEquals(config, config2);
        assertEquals(config.hashCode(), config2.hashCode());
        assertArrayEquals(new String[]{"a", "b"}, config2.includeTags);
        assertEquals(1700000000000L, config2.moduleVersion.startTime);
        assertEquals("Título", config2.labels.title);

        zzry.zzd event = new zzry.zzd();
        event.type = 14;
        event.Dn = new zzry.zzm();
        event.Dn.DQ = "tag";
        event.Dn.DT = new zzry.zze();
        event.Dn.DT.year = 2026;
        event.Dn.DT.seconds = 59;
        event.Dm = new zzry.zzd[]{new zzry.zzd(), new zzry.zzd()};
        event.Dm[1].Dx = new zzry.zzl();
        event.Dm[1].Dx.DP = "inner";
        event.Dv = new zzry.zzc();
        event.Dv.Dj = new zzry.zzc.zza[]{new zzry.zzc.zza()};
        event.Dv.Dj[0].content = new byte[]{1, 2, 3};
        // zzapc.zza is expected to fill the empty message from the bytes and return a message
        // equal to the original.
        zzry.zzd event2 = zzapc.zza(new zzry.zzd(), MessageNano.toByteArray(event));
        assertEquals(event, event2);
        assertEquals(2026, event2.Dn.DT.year);
        assertEquals("inner", event2.Dm[1].Dx.DP);
        assertArrayEquals(new byte[]{1, 2, 3}, event2.Dv.Dj[0].content);
        event2.Dn.DT.seconds = 58;
        // Changing one nested int after parsing must break equality, so equals compares nested
        // messages by value rather than by reference.
        assertNotEquals(event, event2);

        zzsa.zzd task = new zzsa.zzd();
        task.type = 8;
        task.Ey = -5L;
        task.Ez = "module";
        task.EB = new byte[]{9, 8};
        task.DI = new int[]{300, -1};
        task.DJ = new String[]{"x", "y"};
        task.EC = 0;
        zzsa.zzd task2 = zzapc.zza(new zzsa.zzd(), MessageNano.toByteArray(task));
        assertEquals(task, task2);
        // A zero value must come back as 0 after the round trip.
        assertEquals(0, task2.EC);
        assertArrayEquals(new int[]{300, -1}, task2.DI);

        // the same repeated ints sent packed (one length-delimited field 7) are read into the same array
        byte[] packed = new byte[32];
        CodedOutputByteBufferNano out = CodedOutputByteBufferNano.newInstance(packed);
        // 300 takes 2 varint bytes, and -1 as an int32 is sign-extended to 10, so size is 12; with
        // the 1-byte tag and the 1-byte length, 14 bytes are written.
        int size = CodedOutputByteBufferNano.computeInt32SizeNoTag(300) + CodedOutputByteBufferNano.computeInt32SizeNoTag(-1);
        // Wire type 2 marks a length-delimited field.
        out.writeTag(7, 2);
        out.writeRawVarint32(size);
        out.writeInt32NoTag(300);
        out.writeInt32NoTag(-1);
        // spaceLeft is 32 minus the 14 bytes written, so the copy keeps exactly the encoded bytes.
        zzsa.zzd unpacked = zzapc.zza(new zzsa.zzd(), Arrays.copyOf(packed, packed.length - out.spaceLeft()));
        assertArrayEquals(task.DI, unpacked.DI);
    }

    @Test
    public void aProxyDeliversTheCallToItsStub() throws Exception {
        final List<Object> calls = new ArrayList<>();
        final zzvn.zza callbacks = new zzvn.zza() {
            @Override
            public void zza(Status status, AttestationData data) {
                calls.add(status.getStatusCode() + ":" + data.getJwsResult());
            }

            @Override
            public void zza(Status status, SafeBrowsingData data) {
            }

            @Override
            public void zznh(String value) {
                calls.add(value);
            }
        };
        // a binder of another process: no local interface, only transactions reach the stub
        IBinder remoteCallbacks = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // No interface is attached to this Binder, so only marshalled transactions reach
                // the callback stub through it.
                return callbacks.onTransact(code, data, reply, flags);
            }
        };
        zzvo.zza service = new zzvo.zza() {
            @Override
            public void zza(zzvn cb, byte[] nonce) throws RemoteException {
                // The service must get a different object than the callback stub itself, which
                // shows the call went through a transaction.
                assertNotSame(callbacks, cb);
                cb.zza(new Status(7), new AttestationData("jws." + new String(nonce)));
            }

            @Override
            public void zza(zzvn cb, String key, int[] threats, int apiType, String url) throws RemoteException {
                cb.zznh(key + Arrays.toString(threats) + apiType + url);
            }

            @Override
            public void zza(zzvn cb) {
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };

        zzvo proxy = zzvo.zza.zzkc(service);
        // zzkc must return an object other than the service, so calls on it go through the stub's
        // transaction handling.
        assertNotSame(service, proxy);
        proxy.zza(zzvn.zza.zzkb(remoteCallbacks), "n0nce".getBytes());
        proxy.zza(zzvn.zza.zzkb(remoteCallbacks), "key", new int[]{4, 5}, 1, "http://x.example/");
        // Expected in call order: status code 7 joined to the jws text built from the nonce, then
        // the key, the threats as Arrays.toString renders them, the api type and the url.
        assertEquals(Arrays.asList("7:jws.n0nce", "key[4, 5]1http://x.example/"), calls);
    }
}
