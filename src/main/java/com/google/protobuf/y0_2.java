/*
 * Serves as the K0_2 handler for M_2 messages and holds a V0_2, a B_2 and a prototype u0_2 that
 * every call shares. New instances come from the prototype. Hashing, equality and serialized size
 * are all worked out from the message's unknownFields alone. The size is computed once for each
 * field set and then cached inside that set.
 */
package com.google.protobuf;

import app.receiver.FieldReader;

public final class y0_2 implements K0_2 {
    public final V0_2 b;
    public final B_2 c;
    public final u0_2 a;

    public y0_2(V0_2 b, B_2 c, u0_2 a) {
        this.b = b;
        // getClass() throws NullPointerException for a null c, so construction fails before the
        // field is assigned.
        c.getClass();
        this.c = c;
        this.a = a;
    }

    @Override
    public final void a(Object obj, Object obj2) {
        L0_2.j(this.b, obj, obj2);
    }

    @Override
    public final void b(Object obj) {
        this.b.getClass();
        U0_2 unknownFields = ((M_2) obj).unknownFields;
        if (unknownFields.e) {
            unknownFields.e = false;
        }
        this.c.getClass();
        androidx.concurrent.futures.m_2.t(obj);
        throw null;
    }

    @Override
    public final boolean c(Object obj) {
        this.c.getClass();
        androidx.concurrent.futures.m_2.t(obj);
        throw null;
    }

    @Override
    public final Object d() {
        u0_2 prototype = this.a;
        // An M_2 prototype gives a fresh mutable instance directly. Any other prototype goes
        // through a new builder, whose buildPartial returns without the completeness check that
        // build would make.
        return prototype instanceof M_2 ? ((M_2) prototype).newMutableInstance() : prototype.newBuilderForType().buildPartial();
    }

    @Override
    public final void e(Object obj, m0_2 writer) {
        this.c.getClass();
        androidx.concurrent.futures.m_2.t(obj);
        throw null;
    }

    @Override
    public final void f(Object obj, byte[] bArr, int i, int i2, h_2 buffer) {
        M_2 message = (M_2) obj;
        U0_2 unknownFields = message.unknownFields;
        U0_2 emptyFields = U0_2.f;
        if (unknownFields == emptyFields) {
            message.unknownFields = new U0_2();
        }
        obj.getClass();
        throw new ClassCastException();
    }

    @Override
    public final void g(Object obj, FieldReader reader, A_2 registry) {
        this.b.getClass();
        V0_2.a(obj);
        this.c.getClass();
        obj.getClass();
        throw new ClassCastException();
    }

    @Override
    public final int h(M_2 message) {
        this.b.getClass();
        // Only unknownFields take part, so two messages with equal unknown fields hash alike here.
        return message.unknownFields.hashCode();
    }

    @Override
    public final int i(M_2 message) {
        this.b.getClass();
        U0_2 unknownFields = message.unknownFields;
        // A cached size of -1 means it has not been computed yet
        int cachedSize = unknownFields.d;
        // Once the total is stored below, later calls return it without walking the entries again.
        if (cachedSize != -1) {
            return cachedSize;
        }
        int size = 0;
        for (int index = 0; index < unknownFields.a; index++) {
            // In the protobuf tag layout the three low bits hold the wire type, so shifting them
            // off leaves the field number.
            int fieldNumber = unknownFields.b[index] >>> 3;
            o_2 value = (o_2) unknownFields.c[index];
            int groupTagsSize = w_2.D(1) * 2;
            int typeIdTagSize = w_2.D(2);
            // Each entry adds a fixed part, D(1) counted twice plus D(2), and a part that varies
            // with its field number; for field number 5 the header is E(5) + D(2) + 2·D(1).
            int headerSize = w_2.E(fieldNumber) + typeIdTagSize + groupTagsSize;
            size += w_2.z(3, value) + headerSize;
        }
        // Because the total is cached, any later change to the entries has to reset d to -1, or
        // this stale size is returned.
        unknownFields.d = size;
        return size;
    }

    @Override
    public final boolean j(M_2 message, M_2 other) {
        this.b.getClass();
        return message.unknownFields.equals(other.unknownFields);
    }
}
