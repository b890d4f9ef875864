/*
 * Defines five message types nested in one interface; each can reset, compare, hash, size, write
 * and read itself in a tagged binary form through zzaov for output and zzaou for input. zzb is the
 * outer message: it carries a long, an int code checked against a fixed set, and up to five nested
 * messages (zzc, zzd, zze, zzsa.zza and its own nested zza), and zzw parses one from a byte array.
 * Each constructor calls its class's reset method, so fields start at the defaults that sizing and
 * writing leave out. The size method and the writer must test exactly the same conditions, or they
 * disagree about a message's length. Reading loops over tags until tag 0 or until the inherited
 * zza(input, tag) declines one; it overwrites scalars, appends to repeated arrays and merges into
 * nested messages already present.
 */
package com.google.android.gms.internal;

import java.io.IOException;
import java.util.Arrays;

public interface zzsa {
    /**
     * Message with an int on field 1 and a long on field 2. Both are left out of the output while
     * zero, so on a freshly reset instance a zero value and a missing field read back the same.
     */
    public static final class zzc extends zzaow<zzc> {
        public int type;
        public long durationMillis;

        public zzc() {
            // Delegates to zzazo, so a new instance and a reset instance start in the same state.
            zzazo();
        }

        /**
         * Returns this so the call can be chained. Besides the class's own fields, it sets the
         * inherited bib to null and bik to -1.
         */
        public zzc zzazo() {
            this.type = 0;
            this.durationMillis = 0L;
            this.bib = null;
            this.bik = -1;
            return this;
        }

        @Override
        public boolean equals(final Object o) {

            if(o == this) {
                return true;
            }

            if(!(o instanceof zzc)) {
                return false;
            }

            zzc other = (zzc) o;

            if(this.type != other.type) {
                return false;
            }

            if(this.durationMillis != other.durationMillis) {
                return false;
            }

            // A null bib and an empty bib count as equal. hashCode maps both to 0, which keeps the
            // two methods consistent.
            if(this.bib == null || this.bib.isEmpty()) {
                return other.bib == null || other.bib.isEmpty();
            } else {
                return this.bib.equals(other.bib);
            }
        }

        @Override
        protected int zzy() {
            // Starts from the inherited amount and adds one entry for each field that zza writes,
            // under the same non-zero tests. A new field has to be added here, in the writer and
            // in the parser together.
            int size = super.zzy();
            if(this.type != 0) {
                size += zzaov.zzag(1, this.type);
            }
            if(this.durationMillis != 0) {
                size += zzaov.zze(2, this.durationMillis);
            }
            return size;
        }

        @Override
        public void zza(final zzaov output) throws IOException {
            // Fields go out in field-number order, and the inherited part is written last.
            if(this.type != 0) {
                output.zzae(1, this.type);
            }
            if(this.durationMillis != 0) {
                output.zzb(2, this.durationMillis);
            }
            super.zza(output);
        }

        @Override
        public int hashCode() {
            // 527 is 17 times 31. Mixing in the class name makes the hash depend on the class as
            // well as on the field values.
            int hashCode = 527 + this.getClass().getName().hashCode();
            hashCode = 31 * hashCode + this.type;
            // The shift binds tighter than the xor, so this folds the high 32 bits into the low
            // ones. For example, durationMillis = 2^32 + 5 gives (2^32 + 5) ^ 1 = 2^32 + 4, whose
            // low int is 4.
            hashCode = 31 * hashCode + (int) (this.durationMillis ^ this.durationMillis >>> 32);
            hashCode = 31 * hashCode + ((this.bib != null && !this.bib.isEmpty()) ? this.bib.hashCode() : 0);
            return hashCode;
        }

        /**
         * Each tag is a field number times eight plus an encoding kind, so 8 is field 1 and 16 is
         * field 2, both of kind 0. The loop ends on tag 0 or on a tag the inherited zza rejects.
         */
        public zzc zzas(final zzaou input) throws IOException {
            while(true) {
                int value;
                final int tag = input.J();
                switch(tag) {

                    case 0: {
                        return this;
                    }

                    case 8: {
                        // Only values 0 to 4 are stored. Any other value returned by N() is
                        // dropped and type keeps what it held; for example, 7 arriving after 3
                        // leaves type at 3.
                        value = input.N();
                        switch(value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4: {
                                this.type = value;
                                continue;
                            }
                            default: {
                                continue;
                            }
                        }
                    }

                    case 16: {
                        // A second field 2 overwrites the first, so the last occurrence wins.
                        this.durationMillis = input.M();
                        continue;
                    }

                    default: {
                        // Unknown tags are passed to the inherited zza. When it returns false,
                        // parsing stops and the partly filled message is returned without an
                        // error.
                        if(!super.zza(input, tag)) {
                            return this;
                        }
                        continue;
                    }

                }
            }
        }

        @Override
        public zzapc zzb(final zzaou input) throws IOException {
            return zzas(input);
        }

    }


    /**
     * Same layout as zzc, with the long on field 2 held in Eq. On read, type accepts only 0 to 2.
     */
    public static final class zza extends zzaow<zza> {
        public int type;
        public long Eq;

        public zza() {
            zzazl();
        }

        /**
         * Clears the own fields plus the inherited bib and bik, and returns this for chaining.
         */
        public zza zzazl() {
            this.type = 0;
            this.Eq = 0L;
            this.bib = null;
            this.bik = -1;
            return this;
        }

        @Override
        public boolean equals(final Object o) {

            if(o == this) {
                return true;
            }

            if(!(o instanceof zza)) {
                return false;
            }
            zza other = (zza) o;

            if(this.type != other.type) {
                return false;
            }

            if(this.Eq != other.Eq) {
                return false;
            }

            if(this.bib == null || this.bib.isEmpty()) {
                return other.bib == null || other.bib.isEmpty();
            } else {
                return this.bib.equals(other.bib);
            }
        }

        @Override
        protected int zzy() {
            // Mirrors the checks in zza(zzaov) below. If one side handles a field the other skips,
            // the computed length and the written bytes no longer match.
            int size = super.zzy();
            if(this.type != 0) {
                size += zzaov.zzag(1, this.type);
            }
            if(this.Eq != 0) {
                size += zzaov.zze(2, this.Eq);
            }
            return size;
        }

        @Override
        public void zza(final zzaov output) throws IOException {
            if(this.type != 0) {
                output.zzae(1, this.type);
            }
            if(this.Eq != 0) {
                output.zzb(2, this.Eq);
            }
            super.zza(output);
        }

        @Override
        public int hashCode() {
            int hashCode = 527 + this.getClass().getName().hashCode();
            hashCode = 31 * hashCode + this.type;
            // The long is folded as in zzc. For example, Eq = -1 gives -1 ^ 0x00000000FFFFFFFF =
            // 0xFFFFFFFF00000000, whose low int is 0.
            hashCode = 31 * hashCode + (int) (this.Eq ^ this.Eq >>> 32);
            hashCode = 31 * hashCode + ((this.bib != null && !this.bib.isEmpty()) ? this.bib.hashCode() : 0);
            return hashCode;
        }

        public zza zzap(final zzaou input) throws IOException {
            while(true) {
                int value;
                final int tag = input.J();
                switch(tag) {

                    case 0: {
                        return this;
                    }

                    case 8: {
                        // Values of 3 and above, and all negatives, are dropped here, whereas zzc
                        // also admits 3 and 4.
                        value = input.N();
                        switch(value) {
                            case 0:
                            case 1:
                            case 2: {
                                this.type = value;
                                continue;
                            }
                            default: {
                                continue;
                            }
                        }
                    }

                    case 16: {
                        // Eq takes any long, including negatives. The writer then treats any
                        // non-zero value as present.
                        this.Eq = input.M();
                        continue;
                    }

                    default: {
                        if(!super.zza(input, tag)) {
                            return this;
                        }
                        continue;
                    }

                }
            }
        }

        @Override
        public zzapc zzb(final zzaou input) throws IOException {
            // Forwards the generic parse call to zzap.
            return zzap(input);
        }

    }


    /**
     * The zzc layout plus an int count on field 3. On read, type is limited to 0 to 3.
     */
    public static final class zze extends zzaow<zze> {
        public int type;
        public long durationMillis;
        public int count;

        public zze() {
            zzazq();
        }

        /**
         * Resets all three fields to zero along with the inherited bib and bik.
         */
        public zze zzazq() {
            this.type = 0;
            this.durationMillis = 0L;
            this.count = 0;
            this.bib = null;
            this.bik = -1;
            return this;
        }

        @Override
        public boolean equals(final Object o) {

            if(o == this) {
                return true;
            }

            if(!(o instanceof zze)) {
                return false;
            }

            zze other = (zze) o;
            if(this.type != other.type) {
                return false;
            }

            if(this.durationMillis != other.durationMillis) {
                return false;
            }
            // count takes part in both equals and hashCode, so two messages that differ only in
            // count are unequal.
            if(this.count != other.count) {
                return false;
            }
            if(this.bib == null || this.bib.isEmpty()) {
                return other.bib == null || other.bib.isEmpty();
            } else {
                return this.bib.equals(other.bib);
            }
        }

        @Override
        protected int zzy() {
            int size = super.zzy();
            if(this.type != 0) {
                size += zzaov.zzag(1, this.type);
            }
            if(this.durationMillis != 0) {
                size += zzaov.zze(2, this.durationMillis);
            }
            if(this.count != 0) {
                // Field 3 is an int like field 1, so it is sized with zzag here and written with
                // zzae in the writer; keep that pairing if the field's type changes.
                size += zzaov.zzag(3, this.count);
            }
            return size;
        }

        @Override
        public void zza(final zzaov output) throws IOException {
            if(this.type != 0) {
                output.zzae(1, this.type);
            }
            if(this.durationMillis != 0) {
                output.zzb(2, this.durationMillis);
            }
            if(this.count != 0) {
                output.zzae(3, this.count);
            }
            super.zza(output);
        }

        @Override
        public int hashCode() {
            int hashCode = 527 + this.getClass().getName().hashCode();
            hashCode = 31 * hashCode + this.type;
            hashCode = 31 * hashCode + (int) (this.durationMillis ^ this.durationMillis >>> 32);
            // Fields are mixed in declaration order. Reordering these lines changes every hash but
            // does not affect equality.
            hashCode = 31 * hashCode + this.count;
            hashCode = 31 * hashCode + ((this.bib != null && !this.bib.isEmpty()) ? this.bib.hashCode() : 0);
            return hashCode;
        }

        public zze zzau(final zzaou input) throws IOException {
            while(true) {
                int value;
                final int tag = input.J();
                switch(tag) {

                    case 0: {
                        return this;
                    }

                    case 8: {
                        // Only values 0 to 3 are kept for type. Other values leave it unchanged.
                        value = input.N();
                        switch(value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3: {
                                this.type = value;
                                continue;
                            }
                            default: {
                                continue;
                            }
                        }
                    }

                    case 16: {
                        this.durationMillis = input.M();
                        continue;
                    }

                    case 24: {
                        // Unlike type, count is stored with no range check, so any int that
                        // arrives on tag 24 (field 3, kind 0) ends up here.
                        this.count = input.N();
                        continue;
                    }

                    default: {
                        // As in the other parsers, a false result from the inherited zza ends
                        // parsing early and returns this.
                        if(!super.zza(input, tag)) {
                            return this;
                        }
                        continue;
                    }

                }
            }
        }

        @Override
        public zzapc zzb(final zzaou input) throws IOException {
            // Forwards the generic parse call to zzau.
            return zzau(input);
        }

    }


    /**
     * Holds ints and longs, two strings, a byte array, a repeated int field 7 and a repeated
     * string field 8. EC defaults to -1 and the arrays to shared zzapf constants, so whether a
     * field is written is judged against that field's own default, not against zero.
     */
    public static final class zzd extends zzaow<zzd> {
        public byte[] EB;
        public long Ey;
        public int type;
        public int priority;
        public int DV;
        public long EC;
        public String Ez;
        public String EA;
        public int[] DI;
        public String[] DJ;

        public zzd() {
            zzazp();
        }

        /**
         * Ez and EA start as empty strings rather than null. zzy and zza rely on this, because
         * they call equals on both directly.
         */
        public zzd zzazp() {
            this.type = 0;
            this.Ey = 0L;
            this.priority = 0;
            this.Ez = "";
            this.EA = "";
            // EB, DI and DJ are set to shared zzapf constants, not new arrays. The parser assigns
            // fresh arrays to DI and DJ rather than writing into the existing ones.
            this.EB = zzapf.bit;
            this.DI = zzapf.bim;
            this.DJ = zzapf.bir;
            // -1 is the value zzy and zza test against, so EC = -1 is not written, and a stream
            // without field 9 leaves a reset instance at -1.
            this.EC = -1L;
            this.DV = 0;
            this.bib = null;
            this.bik = -1;
            return this;
        }

        @Override
        public boolean equals(final Object o) {

            if(o == this) {
                return true;
            }
            if(!(o instanceof zzd)) {
                return false;
            }

            zzd other = (zzd) o;

            if(this.type != other.type) {
                return false;
            }

            if(this.Ey != other.Ey) {
                return false;
            }
            if(this.priority != other.priority) {
                return false;
            }
            // The string comparison is null-safe: a null Ez equals only another null Ez.
            if(this.Ez == null) {
                if(other.Ez != null) {
                    return false;
                }
            } else if(!this.Ez.equals(other.Ez)) {
                return false;
            }
            if(this.EA == null) {
                if(other.EA != null) {
                    return false;
                }
            } else if(!this.EA.equals(other.EA)) {
                return false;
            }
            // Byte contents are compared, not references, so a parsed EB whose contents equal the
            // default still matches a fresh instance.
            if(!Arrays.equals(this.EB, other.EB)) {
                return false;
            }
            if(!zzapa.equals(this.DI, other.DI)) {
                return false;
            }
            if(!zzapa.equals(this.DJ, other.DJ)) {
                return false;
            }
            if(this.EC != other.EC) {
                return false;
            }
            if(this.DV != other.DV) {
                return false;
            }
            if(this.bib == null || this.bib.isEmpty()) {
                return other.bib == null || other.bib.isEmpty();
            } else {
                return this.bib.equals(other.bib);
            }
        }

        @Override
        protected int zzy() {
            int size = super.zzy();
            if(this.type != 0) {
                size += zzaov.zzag(1, this.type);
            }
            if(this.Ey != 0) {
                size += zzaov.zze(2, this.Ey);
            }
            if(this.priority != 0) {
                size += zzaov.zzag(3, this.priority);
            }
            // Ez and EA must be non-null here, because equals is called on them and a null would
            // throw NullPointerException.
            if(!this.Ez.equals("")) {
                size += zzaov.zzs(4, this.Ez);
            }
            if(!this.EA.equals("")) {
                size += zzaov.zzs(5, this.EA);
            }
            // The bytes are counted only when their contents differ from zzapf.bit under
            // Arrays.equals, which is the same test the writer uses.
            if(!Arrays.equals(this.EB, zzapf.bit)) {
                size += zzaov.zzb(6, this.EB);
            }
            // DI is written unpacked, each element under its own field 7 tag. So besides each
            // element's own size, one byte per element is added for tag 56, which is below 128;
            // three elements add their sizes plus 3.
            if(this.DI != null && this.DI.length > 0) {
                int dataSize = 0;
                for(int i = 0; i < this.DI.length; ++i) {
                    dataSize += zzaov.zzaeo(this.DI[i]);
                }
                size += dataSize;
                size += 1 * this.DI.length;
            }
            // Null entries are skipped here and in zza alike. For example, DJ = {"a", null, "b"}
            // gives dataCount 2: two strings and two tag bytes.
            if(this.DJ != null && this.DJ.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for(int i = 0; i < this.DJ.length; ++i) {
                    final String element = this.DJ[i];
                    if(element != null) {
                        ++dataCount;
                        dataSize += zzaov.zztg(element);
                    }
                }
                size += dataSize;
                size += 1 * dataCount;
            }
            // Unlike the other numbers, EC is written when it is zero and skipped only at -1.
            if(this.EC != -1) {
                size += zzaov.zze(9, this.EC);
            }
            if(this.DV != 0) {
                size += zzaov.zzag(10, this.DV);
            }
            return size;
        }

        @Override
        public void zza(final zzaov output) throws IOException {
            if(this.type != 0) {
                output.zzae(1, this.type);
            }
            if(this.Ey != 0) {
                output.zzb(2, this.Ey);
            }
            if(this.priority != 0) {
                output.zzae(3, this.priority);
            }
            if(!this.Ez.equals("")) {
                output.zzr(4, this.Ez);
            }
            if(!this.EA.equals("")) {
                output.zzr(5, this.EA);
            }
            if(!Arrays.equals(this.EB, zzapf.bit)) {
                output.zza(6, this.EB);
            }
            // Each DI element gets its own field 7 entry. The packed form read on tag 58 is not
            // produced by this writer.
            if(this.DI != null && this.DI.length > 0) for(int i = 0; i < this.DI.length; ++i) {
                output.zzae(7, this.DI[i]);
            }
            // A null element is left out entirely, so after a round trip DJ holds only the
            // non-null strings, in their original order.
            if(this.DJ != null && this.DJ.length > 0) for(int i = 0; i < this.DJ.length; ++i) {
                final String element = this.DJ[i];
                if(element != null) {
                    output.zzr(8, element);
                }
            }
            if(this.EC != -1) {
                output.zzb(9, this.EC);
            }
            if(this.DV != 0) {
                output.zzae(10, this.DV);
            }
            super.zza(output);
        }

        @Override
        public int hashCode() {
            int hashCode = 527 + this.getClass().getName().hashCode();
            hashCode = 31 * hashCode + this.type;
            hashCode = 31 * hashCode + (int) (this.Ey ^ this.Ey >>> 32);
            hashCode = 31 * hashCode + this.priority;
            // A null string hashes as 0, matching equals, which treats two nulls as equal.
            hashCode = 31 * hashCode + ((this.Ez == null) ? 0 : this.Ez.hashCode());
            hashCode = 31 * hashCode + ((this.EA == null) ? 0 : this.EA.hashCode());
            hashCode = 31 * hashCode + Arrays.hashCode(this.EB);
            hashCode = 31 * hashCode + zzapa.hashCode(this.DI);
            hashCode = 31 * hashCode + zzapa.hashCode(this.DJ);
            // EC's default of -1 folds to 0 here, because -1 ^ (-1 >>> 32) has a zero low half.
            hashCode = 31 * hashCode + (int) (this.EC ^ this.EC >>> 32);
            hashCode = 31 * hashCode + this.DV;
            hashCode = 31 * hashCode + ((this.bib != null && !this.bib.isEmpty()) ? this.bib.hashCode() : 0);
            return hashCode;
        }

        /**
         * Besides the scalars, this reads DI in both unpacked form (tag 56) and packed form (tag
         * 58) and appends to what DI already holds. Field 8 strings are appended the same way.
         */
        public zzd zzat(final zzaou input) throws IOException {
            while(true) {
                int value;
                final int tag = input.J();
                switch(tag) {

                    case 0: {
                        return this;
                    }

                    case 8: {
                        value = input.N();
                        // type accepts 0 to 8 and priority accepts 0 to 4. Any other value is
                        // dropped, and the field keeps its previous value.
                        switch(value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8: {
                                this.type = value;
                                continue;
                            }
                            default: {
                                continue;
                            }
                        }
                    }

                    case 16: {
                        this.Ey = input.M();
                        continue;
                    }

                    case 24: {
                        value = input.N();
                        switch(value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4: {
                                this.priority = value;
                                continue;
                            }
                            default: {
                                continue;
                            }
                        }
                    }

                    case 34: {
                        // A later tag 34 or 42 replaces the earlier string; strings are not
                        // concatenated.
                        this.Ez = input.readString();
                        continue;
                    }

                    case 42: {
                        this.EA = input.readString();
                        continue;
                    }

                    case 50: {
                        // EB is replaced by the array that readBytes returns, and the array it
                        // held before is not modified here.
                        this.EB = input.readBytes();
                        continue;
                    }

                    // repeated ints, one tag per element
                    case 56: {
                        // zzapf.zzc receives the input and tag 56, and its result is the number of
                        // elements this run adds. The new array holds the old DI followed by those
                        // elements.
                        final int arrayLength = zzapf.zzc(input, 56);
                        final int[] unpacked = new int[arrayLength + ((this.DI == null) ? 0 : this.DI.length)];
                        if(this.DI != null) {
                            System.arraycopy(this.DI, 0, unpacked, 0, this.DI.length);
                        }
                        // Filling starts just past the copied elements. Between values, the same
                        // J() call the outer loop uses to fetch tags is made, but not after the
                        // last value, so the outer loop's own J() gets the tag that follows. For
                        // example, a DI of length 2 with arrayLength 3 gives length 5: indices 2
                        // and 3 are read inside the loop and index 4 after it.
                        int i = this.DI == null ? 0 : this.DI.length;
                        for(; i < -1 + unpacked.length; ++i) {
                            unpacked[i] = input.N();
                            input.J();
                        }
                        unpacked[i] = input.N();
                        this.DI = unpacked;
                        continue;
                    }

                    // repeated ints, packed into one length-delimited field
                    case 58: {
                        // The value zzaei returns for S() is kept and passed to zzaej once the
                        // elements are read, so those two calls bracket the packed run.
                        final int limit = input.zzaei(input.S());
                        int arrayLength = 0;
                        // The first pass only counts values while X() is positive, so the array
                        // can be sized exactly. zzaek(start) then goes back to the position saved
                        // here for the second pass, which stores them.
                        final int start = input.getPosition();
                        while(input.X() > 0) {
                            input.N();
                            ++arrayLength;
                        }
                        input.zzaek(start);
                        final int[] unpacked2 = new int[arrayLength + ((this.DI == null) ? 0 : this.DI.length)];
                        if(this.DI != null) {
                            System.arraycopy(this.DI, 0, unpacked2, 0, this.DI.length);
                        }
                        // The second pass reads exactly arrayLength values into the slots after
                        // the old elements. For example, an existing DI of length 1 and four
                        // packed values fill indices 1 to 4.
                        for(int i = this.DI == null ? 0 : this.DI.length; i < unpacked2.length; ++i) {
                            unpacked2[i] = input.N();
                        }
                        this.DI = unpacked2;
                        input.zzaej(limit);
                        continue;
                    }

                    case 66: {
                        // Uses the same growth scheme as tag 56, here for field 8 strings in DJ:
                        // old entries are kept, new ones are appended, and J() is called between
                        // values but not after the last.
                        final int arrayLength = zzapf.zzc(input, 66);
                        final String[] unpacked3 = new String[arrayLength + ((this.DJ == null) ? 0 : this.DJ.length)];
                        if(this.DJ != null) {
                            System.arraycopy(this.DJ, 0, unpacked3, 0, this.DJ.length);
                        }
                        int i = this.DJ == null ? 0 : this.DJ.length;
                        for(; i < -1 + unpacked3.length; ++i) {
                            unpacked3[i] = input.readString();
                            input.J();
                        }
                        unpacked3[i] = input.readString();
                        this.DJ = unpacked3;
                        continue;
                    }

                    case 72: {
                        // Any long is stored, including -1; a stored -1 then looks the same as the
                        // default when the message is written.
                        this.EC = input.M();
                        continue;
                    }

                    case 80: {
                        // DV is stored with no range check, unlike type and priority.
                        this.DV = input.N();
                        continue;
                    }

                    default: {
                        if(!super.zza(input, tag)) {
                            return this;
                        }
                        continue;
                    }

                }
            }
        }

        @Override
        public zzapc zzb(final zzaou input) throws IOException {
            // Forwards the generic parse call to zzat.
            return zzat(input);
        }

    }

    /**
     * Package-private outer message with a long on field 1, an int code on field 2 and five nested
     * messages on fields 3 to 7. Each nested field stays null when absent.
     */
    static final class zzb extends zzaow<zzb> {
        public long Er;
        public int DZ;
        public zzc Es;
        public zzd Et;
        public zze Eu;
        /**
         * Inside zzb, the simple name zza means the nested class declared below, so the top-level
         * class has to be written as zzsa.zza; Ew uses the nested one.
         */
        public zzsa.zza Ev;
        public zza Ew;

        /**
         * Three strings on fields 1 to 3 (tags 10, 18 and 26), each written only when it is not
         * empty.
         */
        public static final class zza extends zzaow<zza> {
            public String packageName;
            public String moduleId;
            public String Ex;

            public zza() {
                zzazn();
            }

            /**
             * Strings are reset to empty rather than null, which zzy and zza depend on.
             */
            public zza zzazn() {
                this.packageName = "";
                this.moduleId = "";
                this.Ex = "";
                this.bib = null;
                this.bik = -1;
                return this;
            }

            @Override
            public boolean equals(final Object o) {
                if(o == this) {
                    return true;
                }
                if(!(o instanceof zza)) {
                    return false;
                }
                zza other = (zza) o;
                // A null packageName equals only another null packageName; the same holds for
                // moduleId and Ex below.
                if(this.packageName == null) {
                    if(other.packageName != null) {
                        return false;
                    }
                } else if(!this.packageName.equals(other.packageName)) {
                    return false;
                }
                if(this.moduleId == null) {
                    if(other.moduleId != null) {
                        return false;
                    }
                } else if(!this.moduleId.equals(other.moduleId)) {
                    return false;
                }
                if(this.Ex == null) {
                    if(other.Ex != null) {
                        return false;
                    }
                } else if(!this.Ex.equals(other.Ex)) {
                    return false;
                }
                if(this.bib == null || this.bib.isEmpty()) {
                    return other.bib == null || other.bib.isEmpty();
                } else {
                    return this.bib.equals(other.bib);
                }
            }

            @Override
            protected int zzy() {
                int size = super.zzy();
                // All three strings must be non-null here, because equals is called on each.
                if(!this.packageName.equals("")) {
                    size += zzaov.zzs(1, this.packageName);
                }
                if(!this.moduleId.equals("")) {
                    size += zzaov.zzs(2, this.moduleId);
                }
                if(!this.Ex.equals("")) {
                    size += zzaov.zzs(3, this.Ex);
                }
                return size;
            }

            @Override
            public void zza(final zzaov output) throws IOException {
                if(!this.packageName.equals("")) {
                    output.zzr(1, this.packageName);
                }
                if(!this.moduleId.equals("")) {
                    output.zzr(2, this.moduleId);
                }
                if(!this.Ex.equals("")) {
                    output.zzr(3, this.Ex);
                }
                super.zza(output);
            }

            @Override
            public int hashCode() {
                // A null string contributes 0, matching the null handling in equals.
                int hashCode = 527 + this.getClass().getName().hashCode();
                hashCode = 31 * hashCode + ((this.packageName == null) ? 0 : this.packageName.hashCode());
                hashCode = 31 * hashCode + ((this.moduleId == null) ? 0 : this.moduleId.hashCode());
                hashCode = 31 * hashCode + ((this.Ex == null) ? 0 : this.Ex.hashCode());
                hashCode = 31 * hashCode + ((this.bib != null && !this.bib.isEmpty()) ? this.bib.hashCode() : 0);
                return hashCode;
            }

            /**
             * Each string tag overwrites the field, so the last occurrence wins. Unknown tags go
             * to the inherited zza as in the other parsers.
             */
            public zza zzar(final zzaou input) throws IOException {
                while(true) {
                    int tag = input.J();
                    switch(tag) {

                        case 0: {
                            return this;
                        }

                        case 10: {
                            this.packageName = input.readString();
                            continue;
                        }

                        case 18: {
                            this.moduleId = input.readString();
                            continue;
                        }

                        case 26: {
                            this.Ex = input.readString();
                            continue;
                        }

                        default: {
                            if(!super.zza(input, tag)) {
                                return this;
                            }
                            continue;
                        }

                    }
                }
            }

            @Override
            public zzapc zzb(final zzaou input) throws IOException {
                // Forwards the generic parse call to zzar.
                return zzar(input);
            }

        }

        public zzb() {
            zzazm();
        }

        /**
         * Nested messages are reset to null, not to empty instances, so after a reset none of
         * fields 3 to 7 is written.
         */
        public zzb zzazm() {
            this.Er = 0L;
            this.DZ = 0;
            this.Es = null;
            this.Et = null;
            this.Eu = null;
            this.Ev = null;
            this.Ew = null;
            this.bib = null;
            this.bik = -1;
            return this;
        }

        public boolean equals(final Object o) {
            if(o == this) {
                return true;
            }
            if(!(o instanceof zzb)) {
                return false;
            }
            zzb other = (zzb) o;
            if(this.Er != other.Er) {
                return false;
            }
            if(this.DZ != other.DZ) {
                return false;
            }
            // Each nested message is compared with its own equals, so equality reaches into their
            // fields and their bib handling.
            if(this.Es == null) {
                if(other.Es != null) {
                    return false;
                }
            } else if(!this.Es.equals(other.Es)) {
                return false;
            }
            if(this.Et == null) {
                if(other.Et != null) {
                    return false;
                }
            } else if(!this.Et.equals(other.Et)) {
                return false;
            }
            if(this.Eu == null) {
                if(other.Eu != null) {
                    return false;
                }
            } else if(!this.Eu.equals(other.Eu)) {
                return false;
            }
            if(this.Ev == null) {
                if(other.Ev != null) {
                    return false;
                }
            } else if(!this.Ev.equals(other.Ev)) {
                return false;
            }
            if(this.Ew == null) {
                if(other.Ew != null) {
                    return false;
                }
            } else if(!this.Ew.equals(other.Ew)) {
                return false;
            }
            if(this.bib == null || this.bib.isEmpty()) {
                return other.bib == null || other.bib.isEmpty();
            } else {
                return this.bib.equals(other.bib);
            }
        }

        protected int zzy() {
            int size = super.zzy();
            if(this.Er != 0) {
                size += zzaov.zze(1, this.Er);
            }
            if(this.DZ != 0) {
                size += zzaov.zzag(2, this.DZ);
            }
            // A nested message is counted whenever it is non-null, even if all its own fields are
            // at their defaults; the writer likewise calls output.zza for it.
            if(this.Es != null) {
                size += zzaov.zzc(3, this.Es);
            }
            if(this.Et != null) {
                size += zzaov.zzc(4, this.Et);
            }
            if(this.Eu != null) {
                size += zzaov.zzc(5, this.Eu);
            }
            if(this.Ev != null) {
                size += zzaov.zzc(6, this.Ev);
            }
            if(this.Ew != null) {
                size += zzaov.zzc(7, this.Ew);
            }
            return size;
        }

        public void zza(final zzaov output) throws IOException {
            if(this.Er != 0) {
                output.zzb(1, this.Er);
            }
            if(this.DZ != 0) {
                output.zzae(2, this.DZ);
            }
            if(this.Es != null) {
                output.zza(3, this.Es);
            }
            if(this.Et != null) {
                output.zza(4, this.Et);
            }
            if(this.Eu != null) {
                output.zza(5, this.Eu);
            }
            if(this.Ev != null) {
                output.zza(6, this.Ev);
            }
            if(this.Ew != null) {
                output.zza(7, this.Ew);
            }
            super.zza(output);
        }

        public int hashCode() {
            int hashCode = 527 + this.getClass().getName().hashCode();
            // Er is folded to an int as in the other classes, so only its combined high and low
            // halves affect the hash.
            hashCode = 31 * hashCode + (int) (this.Er ^ this.Er >>> 32);
            hashCode = 31 * hashCode + this.DZ;
            // A null nested message contributes 0, and a present one contributes its own hashCode.
            hashCode = 31 * hashCode + ((this.Es == null) ? 0 : this.Es.hashCode());
            hashCode = 31 * hashCode + ((this.Et == null) ? 0 : this.Et.hashCode());
            hashCode = 31 * hashCode + ((this.Eu == null) ? 0 : this.Eu.hashCode());
            hashCode = 31 * hashCode + ((this.Ev == null) ? 0 : this.Ev.hashCode());
            hashCode = 31 * hashCode + ((this.Ew == null) ? 0 : this.Ew.hashCode());
            hashCode = 31 * hashCode + ((this.bib != null && !this.bib.isEmpty()) ? this.bib.hashCode() : 0);
            return hashCode;
        }

        /**
         * Tags 26 to 58 in steps of 8 are fields 3 to 7 with kind 2, and each one carries a nested
         * message.
         */
        public zzb zzaq(final zzaou input) throws IOException {
            while(true) {
                int tag = input.J();
                switch(tag) {

                    case 0: {
                        return this;
                    }

                    case 8: {
                        this.Er = input.M();
                        continue;
                    }

                    case 16: {
                        // DZ accepts 0 to 32, 10000 to 10006 and 99999. Any other value, such as
                        // 33 or 10007, is dropped and DZ keeps its earlier value.
                        int value = input.N();
                        switch(value) {

                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                            case 25:
                            case 26:
                            case 27:
                            case 28:
                            case 29:
                            case 30:
                            case 31:
                            case 32:
                            case 10000:
                            case 10001:
                            case 10002:
                            case 10003:
                            case 10004:
                            case 10005:
                            case 10006:
                            case 99999: {
                                this.DZ = value;
                                continue;
                            }
                            default: {
                                continue;
                            }
                        }
                    }

                    case 26: {
                        // An existing Es is reused and passed to input.zza again, so a repeated
                        // field 3 goes into the same object rather than replacing it; a new zzc is
                        // created only when the field is first seen.
                        if(this.Es == null) {
                            this.Es = new zzc();
                        }
                        input.zza(this.Es);
                        continue;
                    }

                    case 34: {
                        // As for Es, an existing Et is reused, so fields from a second tag 34 land
                        // on top of those from the first.
                        if(this.Et == null) {
                            this.Et = new zzd();
                        }
                        input.zza(this.Et);
                        continue;
                    }

                    case 42: {
                        if(this.Eu == null) {
                            this.Eu = new zze();
                        }
                        input.zza(this.Eu);
                        continue;
                    }

                    case 50: {
                        // zzsa.zza names the top-level class here, not the nested zza that Ew uses
                        // below.
                        if(this.Ev == null) {
                            this.Ev = new zzsa.zza();
                        }
                        input.zza(this.Ev);
                        continue;
                    }

                    case 58: {
                        // The nested zza is created only if absent, then filled in place like the
                        // others.
                        if(this.Ew == null) {
                            this.Ew = new zza();
                        }
                        input.zza(this.Ew);
                        continue;
                    }

                    default: {
                        // A false result from the inherited zza stops parsing and returns this
                        // with whatever has been read so far.
                        if(!super.zza(input, tag)) {
                            return this;
                        }
                        continue;
                    }

                }
            }
        }

        @Override
        public zzapc zzb(final zzaou input) throws IOException {
            // Forwards the generic parse call to zzaq.
            return zzaq(input);
        }

        /**
         * Creates a fresh zzb and passes it with the bytes to zzapc.zza, returning that call's
         * result. Failures reach the caller as the declared zzapb.
         */
        public static zzb zzw(final byte[] bytes) throws zzapb {
            return zzapc.zza(new zzb(), bytes);
        }

    }

}
