/*
 * Defines six nested protocol-buffer nano message types: ExperimentConfig and EventRecord each
 * hold a ModuleVersion, a LabelInfo and a UsageStats, and EventRecord also holds an EmptyRequest.
 * Every type follows the same cycle. The constructor calls clear() to set defaults, mergeFrom
 * reads tagged fields from a CodedInputByteBufferNano until tag 0, and writeTo emits only fields
 * that differ from those defaults. computeSerializedSize predicts the same byte count using the
 * same tests. Because defaults are skipped on write and restored by clear() before a parse, a
 * field equal to its default survives a round trip without appearing on the wire. Several integer
 * fields accept only a fixed set of values while parsing, and equals and hashCode treat a null and
 * an empty unknown-field store alike.
 */
package com.google.android.gms.internal;

import java.io.IOException;
import com.google.protobuf.nano.*;

/**
 * Serves only as a namespace: the nested static final classes carry all the code, and the
 * interface declares no methods of its own.
 */
public interface CacheProtos
{
    /**
     * Message with no declared fields, so every field it reads is stored as unknown data, which
     * the inherited writeTo and computeSerializedSize then re-emit and count.
     */
    public static final class EmptyRequest extends ExtendableMessageNano<EmptyRequest>
    {
        /**
         * Sets cachedSize to -1, which the nano runtime reads as "size not yet computed", so the
         * next size query recounts instead of reusing a stale value.
         */
        public EmptyRequest clear() {
            super.unknownFieldData = null;
            super.cachedSize = -1;
            return this;
        }
        
        @Override
        public EmptyRequest mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            // Every nonzero tag is handed to storeUnknownField, which keeps that field's bytes;
            // tag 0 means the input is exhausted.
            while (true) {
                final int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }

                // A false result, as for a group-end tag, stops parsing at that tag and returns
                // what was read so far.
                if (!super.storeUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public EmptyRequest() {
            this.clear();
        }

        @Override
        public boolean equals(final Object o) {
            // Only unknown field data can differ between two instances, and a null store and an
            // empty store count as the same.
            boolean result = true;
            if (o == this) {
                return true;
            }
            if (!(o instanceof EmptyRequest)) {
                return false;
            }
            final EmptyRequest emptyRequest = (EmptyRequest)o;
            // When this side holds unknown fields, equality is decided entirely by the stores' own
            // equals.
            if (super.unknownFieldData != null && !super.unknownFieldData.isEmpty()) {
                return super.unknownFieldData.equals(emptyRequest.unknownFieldData);
            }
            if (emptyRequest.unknownFieldData != null && !emptyRequest.unknownFieldData.isEmpty()) {
                result = false;
            }
            return result;
        }

        @Override
        public int hashCode() {
            // 527 is 17 * 31; seeding with the class name gives different message types different
            // starting values.
            final int classHash = (((CacheProtos.EmptyRequest.class.getName().hashCode() + 527) * 31));
            int unknownFieldsHash;
            // Null and empty stores both contribute 0, consistent with equals treating them as
            // equal.
            if (super.unknownFieldData == null || super.unknownFieldData.isEmpty()) {
                unknownFieldsHash = 0;
            }
            else {
                unknownFieldsHash = super.unknownFieldData.hashCode();
            }
            return unknownFieldsHash + classHash;
        }
    }
    
    /**
     * Field numbers on the wire are 1 name, 2 level, 3 moduleVersion, 4 includeTags, 5
     * excludeTags, 6 usage and 8 labels, which is also the order writeTo uses.
     */
    public static final class ExperimentConfig extends ExtendableMessageNano<ExperimentConfig>
    {
        /**
         * clear() sets this to the empty string, which is also the value writeTo treats as absent.
         */
        public String name;
        /**
         * Entries may be null: writeTo and computeSerializedSize skip them, so null elements
         * disappear on serialization and never come back from a parse.
         */
        public String[] includeTags;
        public String[] excludeTags;
        public UsageStats usage;
        public LabelInfo labels;
        /**
         * Defaults to 1 and is written only when it differs from 1; mergeFrom accepts only 1 or 2.
         */
        public int level;
        public ModuleVersion moduleVersion;

        @Override
        protected int computeSerializedSize() {
            // Starts from the base class's count, which covers retained unknown fields, matching
            // the super.writeTo call at the end of writeTo.
            int size = super.computeSerializedSize();
            int excludeDataSize;
            // Each condition here mirrors the one in writeTo for the same field; if they diverge,
            // the cached size no longer matches the bytes actually written.
            if (!this.name.equals("")) {
                size = size + CodedOutputByteBufferNano.computeStringSize(1, this.name);
            }
            if (this.level != 1) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.level);
            }
            if (this.moduleVersion != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.moduleVersion);
            }
            // Strings are sized without tags, then one tag byte is added per non-null element.
            // Example: {"ab", null, "c"} gives count 2 and data size (1+2)+(1+1) = 5 (a length
            // byte plus the UTF-8 bytes), so 7 bytes in all.
            if (this.includeTags != null && this.includeTags.length > 0) {
                int includeCount = 0;
                int includeDataSize = 0;
                for (int i = 0; i < this.includeTags.length; ++i) {
                    final String value = this.includeTags[i];
                    if (value != null) {
                        ++includeCount;
                        includeDataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(value);
                    }
                }
                // every element carries a one-byte tag
                size = size + includeDataSize + includeCount * 1;
            }
            // Same scheme for field 5, whose tag 42 also fits in one byte.
            if (this.excludeTags != null && this.excludeTags.length > 0) {
                excludeDataSize = 0;
                int excludeCount = 0;
                for (int j = 0; j < this.excludeTags.length; ++j) {
                    final String value = this.excludeTags[j];
                    if (value != null) {
                        ++excludeCount;
                        excludeDataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(value);
                    }
                }
                size = size + excludeDataSize + excludeCount * 1;
            }
            // computeMessageSize covers the tag, the length prefix and the sub-message's own size;
            // a null sub-message adds nothing.
            if (this.usage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(6, this.usage);
            }
            if (this.labels != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(8, this.labels);
            }
            return size;
        }

        /**
         * Resets every field to the value writeTo treats as absent. mergeFrom overwrites scalars
         * but appends to arrays and merges into existing sub-messages, so a reused instance needs
         * this call before a fresh parse to keep old data out.
         */
        public ExperimentConfig clear() {
            this.name = "";
            this.level = 1;
            this.moduleVersion = null;
            this.includeTags = WireFormatNano.EMPTY_STRING_ARRAY;
            this.excludeTags = WireFormatNano.EMPTY_STRING_ARRAY;
            this.usage = null;
            this.labels = null;
            super.unknownFieldData = null;
            super.cachedSize = -1;
            return this;
        }

        @Override
        public ExperimentConfig mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            // Tags combine field number and wire type as fieldNumber << 3 | wireType: 10 = 1 << 3
            // | 2 is field 1 as a length-delimited string, and 16 = 2 << 3 | 0 is field 2 as a
            // varint.
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    default:
                        // Unrecognized tags are kept in unknownFieldData so writeTo can re-emit
                        // them; a false return ends parsing at that tag.
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    case 0:
                        return this;
                    // A repeated name field overwrites the earlier value, so the last one read
                    // wins.
                    case 10:
                        this.name = input.readString();
                        continue;
                    case 16:
                        final int levelValue = input.readInt32();
                        // A value other than 1 or 2 is consumed and discarded, leaving level as it
                        // was (1 on a fresh instance).
                        if (levelValue == 1 || levelValue == 2) {
                            this.level = levelValue;
                            continue;
                        }
                        continue;
                    case 26:
                        // An existing sub-message is reused, so a second occurrence of field 3
                        // merges into the first instead of replacing it.
                        if (this.moduleVersion == null) {
                            this.moduleVersion = new ModuleVersion();
                        }
                        input.readMessage(this.moduleVersion);
                        continue;
                    case 34: {
                        // Counts how many consecutive tag-34 fields start here, including the one
                        // whose tag was just read, then rewinds the input so the run can be read
                        // into a single allocation.
                        final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        int k;
                        if (this.includeTags == null) {
                            k = 0;
                        }
                        else {
                            k = this.includeTags.length;
                        }
                        // The new array holds the existing entries followed by the counted run, so
                        // repeated fields append across merges. Example: 2 existing tags and a run
                        // of 3 give length 5, with the copy filling slots 0 and 1.
                        final String[] newIncludeTags = new String[arrayLength + k];
                        if (k != 0) {
                            System.arraycopy(this.includeTags, 0, newIncludeTags, 0, k);
                        }
                        // Every element but the last is followed by a tag already known to be 34,
                        // so it is read and dropped here. The last element's following tag is left
                        // for the outer loop's readTag, since it may belong to any field.
                        while (k < newIncludeTags.length - 1) {
                            newIncludeTags[k] = input.readString();
                            input.readTag();
                            ++k;
                        }
                        // The run holds at least the element whose tag led here, so k ends at the
                        // final slot and stays in bounds.
                        newIncludeTags[k] = input.readString();
                        this.includeTags = newIncludeTags;
                        continue;
                    }
                    case 42: {
                        // Same append scheme as includeTags, for runs of tag 42 (field 5).
                        final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                        int k;
                        if (this.excludeTags == null) {
                            k = 0;
                        }
                        else {
                            k = this.excludeTags.length;
                        }
                        final String[] newExcludeTags = new String[arrayLength + k];
                        if (k != 0) {
                            System.arraycopy(this.excludeTags, 0, newExcludeTags, 0, k);
                        }
                        while (k < newExcludeTags.length - 1) {
                            newExcludeTags[k] = input.readString();
                            input.readTag();
                            ++k;
                        }
                        newExcludeTags[k] = input.readString();
                        this.excludeTags = newExcludeTags;
                        continue;
                    }
                    // Tag 50 is 6 << 3 | 2, the usage sub-message, merged into any existing
                    // instance.
                    case 50:
                        if (this.usage == null) {
                            this.usage = new UsageStats();
                        }
                        input.readMessage(this.usage);
                        continue;
                    // Tag 66 is 8 << 3 | 2, the labels sub-message.
                    case 66:
                        if (this.labels == null) {
                            this.labels = new LabelInfo();
                        }
                        input.readMessage(this.labels);
                        continue;
                }
            }
        }

        @Override
        public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // Writes in ascending field-number order and skips defaults, null sub-messages and
            // null array entries, using exactly the tests in computeSerializedSize.
            if (!this.name.equals("")) {
                output.writeString(1, this.name);
            }
            if (this.level != 1) {
                output.writeInt32(2, this.level);
            }
            if (this.moduleVersion != null) {
                output.writeMessage(3, this.moduleVersion);
            }
            // Each non-null element becomes its own tag-4 string, one after another, which is the
            // consecutive-run layout mergeFrom's array reader expects.
            if (this.includeTags != null && this.includeTags.length > 0) {
                for (int i = 0; i < this.includeTags.length; ++i) {
                    final String value = this.includeTags[i];
                    if (value != null) {
                        output.writeString(4, value);
                    }
                }
            }
            if (this.excludeTags != null && this.excludeTags.length > 0) {
                for (int j = 0; j < this.excludeTags.length; ++j) {
                    final String value = this.excludeTags[j];
                    if (value != null) {
                        output.writeString(5, value);
                    }
                }
            }
            if (this.usage != null) {
                output.writeMessage(6, this.usage);
            }
            if (this.labels != null) {
                output.writeMessage(8, this.labels);
            }
            // Unknown fields captured by mergeFrom are written last, after all known fields.
            super.writeTo(output);
        }

        public ExperimentConfig() {
            this.clear();
        }

        /**
         * Fills a fresh instance from the whole array; malformed input surfaces as
         * InvalidProtocolBufferNanoException.
         */
        public static ExperimentConfig parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ExperimentConfig(), data);
        }

        @Override
        public boolean equals(final Object o) {
            boolean result = true;
            if (o == this) {
                return true;
            }
            if (!(o instanceof ExperimentConfig)) {
                return false;
            }
            final ExperimentConfig experimentConfig = (ExperimentConfig)o;
            // The null branches let instances whose strings were set to null directly still be
            // compared, although clear() never leaves them null.
            if (this.name == null) {
                if (experimentConfig.name != null) {
                    return false;
                }
            }
            else if (!this.name.equals(experimentConfig.name)) {
                return false;
            }
            if (this.level != experimentConfig.level) {
                return false;
            }
            if (this.moduleVersion == null) {
                if (experimentConfig.moduleVersion != null) {
                    return false;
                }
            }
            else if (!this.moduleVersion.equals(experimentConfig.moduleVersion)) {
                return false;
            }
            // InternalNano.equals treats a null array and an empty one as equal, consistent with
            // writeTo writing nothing for either.
            if (!InternalNano.equals(this.includeTags, experimentConfig.includeTags)) {
                return false;
            }
            if (!InternalNano.equals(this.excludeTags, experimentConfig.excludeTags)) {
                return false;
            }
            if (this.usage == null) {
                if (experimentConfig.usage != null) {
                    return false;
                }
            }
            else if (!this.usage.equals(experimentConfig.usage)) {
                return false;
            }
            if (this.labels == null) {
                if (experimentConfig.labels != null) {
                    return false;
                }
            }
            else if (!this.labels.equals(experimentConfig.labels)) {
                return false;
            }
            // Unknown data counts as absent when null or empty; only when this side holds some do
            // the stores' own equals decide.
            if (super.unknownFieldData == null || super.unknownFieldData.isEmpty()) {
                if (experimentConfig.unknownFieldData != null && !experimentConfig.unknownFieldData.isEmpty()) {
                    result = false;
                }
                return result;
            }
            return super.unknownFieldData.equals(experimentConfig.unknownFieldData);
        }

        @Override
        public int hashCode() {
            // Multiply-by-31 chain seeded with 527 and the class name: each field's hash is added
            // and the total multiplied by 31 before the next, so swapping two field values
            // generally changes the result.
            final int hashThroughLevel = (((CacheProtos.ExperimentConfig.class.getName().hashCode() + 527) * 31 + ((this.name == null) ? 0 : this.name.hashCode())) * 31 + this.level) * 31;
            int moduleVersionHash;
            if (this.moduleVersion == null) {
                moduleVersionHash = 0;
            }
            else {
                moduleVersionHash = this.moduleVersion.hashCode();
            }
            // InternalNano.hashCode is paired with InternalNano.equals above, keeping array
            // hashing consistent with array equality.
            final int hashThroughTags = (((hashThroughLevel + moduleVersionHash) * 31 + InternalNano.hashCode(this.includeTags)) * 31 + InternalNano.hashCode(this.excludeTags)) * 31;
            int usageHash;
            if (this.usage == null) {
                usageHash = 0;
            }
            else {
                usageHash = this.usage.hashCode();
            }
            final int hashThroughUsage = (hashThroughTags + usageHash) * 31;
            int labelsHash;
            if (this.labels == null) {
                labelsHash = 0;
            }
            else {
                labelsHash = this.labels.hashCode();
            }
            final int hashThroughLabels = hashThroughUsage + labelsHash;
            int unknownFieldsHash = 0;
            // Null and empty unknown data both contribute 0, as equals treats them alike.
            if (super.unknownFieldData != null) {
                unknownFieldsHash = 0;
                if (!super.unknownFieldData.isEmpty()) {
                    unknownFieldsHash = super.unknownFieldData.hashCode();
                }
            }
            return hashThroughLabels * 31 + unknownFieldsHash;
        }
    }
    
    /**
     * Field numbers are startTime 1, endTime 2, version 3, tag 4 and moduleId 5; every field
     * defaults to zero or empty and is omitted from output at that default.
     */
    public static final class ModuleVersion extends ExtendableMessageNano<ModuleVersion>
    {
        public long startTime;
        public long endTime;
        public int version;
        public String tag;
        public String moduleId;

        @Override
        protected int computeSerializedSize() {
            // Each int64 is counted as a varint, so a negative time costs the full 10 bytes plus
            // its tag.
            int size = super.computeSerializedSize();
            if (this.startTime != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.startTime);
            }
            if (this.endTime != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(2, this.endTime);
            }
            // computeInt32Size sign-extends negative values to 10 bytes, matching how writeInt32
            // encodes them.
            if (this.version != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.version);
            }
            if (!this.tag.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.tag);
            }
            if (!this.moduleId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.moduleId);
            }
            return size;
        }

        /**
         * Zero and empty strings are exactly the values writeTo omits, so a freshly cleared
         * instance serializes to only its unknown data, which is none.
         */
        public ModuleVersion clear() {
            this.startTime = 0L;
            this.endTime = 0L;
            this.version = 0;
            this.tag = "";
            this.moduleId = "";
            super.unknownFieldData = null;
            super.cachedSize = -1;
            return this;
        }

        @Override
        public ModuleVersion mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tags 8, 16 and 24 are varint fields 1 to 3; 34 and 42 are length-delimited
                // fields 4 and 5. Every field here is a scalar or string, so a later occurrence
                // overwrites an earlier one.
                final int fieldTag = input.readTag();
                switch (fieldTag) {
                    default:
                        if (!super.storeUnknownField(input, fieldTag)) {
                            return this;
                        }
                        continue;
                    case 0:
                        return this;
                    case 8:
                        this.startTime = input.readInt64();
                        continue;
                    case 16:
                        this.endTime = input.readInt64();
                        continue;
                    case 24:
                        this.version = input.readInt32();
                        continue;
                    case 34:
                        this.tag = input.readString();
                        continue;
                    case 42:
                        this.moduleId = input.readString();
                        continue;
                }
            }
        }

        @Override
        public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // Same skip-the-default tests as computeSerializedSize, in field-number order,
            // followed by any unknown fields.
            if (this.startTime != 0L) {
                output.writeInt64(1, this.startTime);
            }
            if (this.endTime != 0L) {
                output.writeInt64(2, this.endTime);
            }
            if (this.version != 0) {
                output.writeInt32(3, this.version);
            }
            if (!this.tag.equals("")) {
                output.writeString(4, this.tag);
            }
            if (!this.moduleId.equals("")) {
                output.writeString(5, this.moduleId);
            }
            super.writeTo(output);
        }

        public ModuleVersion() {
            this.clear();
        }

        /**
         * Scalars are compared first, then strings with null-aware checks, then unknown data,
         * where null and empty count as equal.
         */
        @Override
        public boolean equals(final Object o) {
            boolean result = true;
            if (o == this) {
                return true;
            }
            if (!(o instanceof ModuleVersion)) {
                return false;
            }
            final ModuleVersion moduleVersion = (ModuleVersion)o;
            if (this.startTime != moduleVersion.startTime) {
                return false;
            }
            if (this.endTime != moduleVersion.endTime) {
                return false;
            }
            if (this.version != moduleVersion.version) {
                return false;
            }
            if (this.tag == null) {
                if (moduleVersion.tag != null) {
                    return false;
                }
            }
            else if (!this.tag.equals(moduleVersion.tag)) {
                return false;
            }
            if (this.moduleId == null) {
                if (moduleVersion.moduleId != null) {
                    return false;
                }
            }
            else if (!this.moduleId.equals(moduleVersion.moduleId)) {
                return false;
            }
            if (super.unknownFieldData == null || super.unknownFieldData.isEmpty()) {
                if (moduleVersion.unknownFieldData != null && !moduleVersion.unknownFieldData.isEmpty()) {
                    result = false;
                }
                return result;
            }
            return super.unknownFieldData.equals(moduleVersion.unknownFieldData);
        }

        @Override
        public int hashCode() {
            // (int)(x ^ x >>> 32) folds a long into an int the way Long.hashCode does: startTime =
            // 0 gives 0, and startTime = 1L << 32 gives 1.
            final int hashThroughVersion = ((((CacheProtos.ModuleVersion.class.getName().hashCode() + 527) * 31 + (int)(this.startTime ^ this.startTime >>> 32)) * 31 + (int)(this.endTime ^ this.endTime >>> 32)) * 31 + this.version) * 31;
            int tagHash;
            if (this.tag == null) {
                tagHash = 0;
            }
            else {
                tagHash = this.tag.hashCode();
            }
            final int hashThroughTag = (hashThroughVersion + tagHash) * 31;
            int moduleIdHash;
            if (this.moduleId == null) {
                moduleIdHash = 0;
            }
            else {
                moduleIdHash = this.moduleId.hashCode();
            }
            final int hashThroughModuleId = hashThroughTag + moduleIdHash;
            int unknownFieldsHash = 0;
            // Null and empty unknown data both contribute 0, matching equals.
            if (super.unknownFieldData != null) {
                unknownFieldsHash = 0;
                if (!super.unknownFieldData.isEmpty()) {
                    unknownFieldsHash = super.unknownFieldData.hashCode();
                }
            }
            return hashThroughModuleId * 31 + unknownFieldsHash;
        }
    }
    
    /**
     * Field numbers are title 1, subtitle 2 and description 3, the reverse of the declaration
     * order below; serialization follows the numbers.
     */
    public static final class LabelInfo extends ExtendableMessageNano<LabelInfo>
    {
        public String description;
        public String subtitle;
        public String title;

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each string is counted with tag, length prefix and UTF-8 bytes only when non-empty,
            // matching writeTo.
            if (!this.title.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.title);
            }
            if (!this.subtitle.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.subtitle);
            }
            if (!this.description.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.description);
            }
            return size;
        }

        /**
         * Empty strings are the unwritten defaults, so a cleared instance has nothing of its own
         * to write.
         */
        public LabelInfo clear() {
            this.title = "";
            this.subtitle = "";
            this.description = "";
            super.unknownFieldData = null;
            super.cachedSize = -1;
            return this;
        }

        @Override
        public LabelInfo mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                // Tags 10, 18 and 26 are fields 1 to 3 as length-delimited strings; a repeated
                // field overwrites the earlier value.
                switch (tag) {
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    case 0:
                        return this;
                    case 10:
                        this.title = input.readString();
                        continue;
                    case 18:
                        this.subtitle = input.readString();
                        continue;
                    case 26:
                        this.description = input.readString();
                        continue;
                }
            }
        }

        @Override
        public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // Written in field-number order, title first, regardless of declaration order.
            if (!this.title.equals("")) {
                output.writeString(1, this.title);
            }
            if (!this.subtitle.equals("")) {
                output.writeString(2, this.subtitle);
            }
            if (!this.description.equals("")) {
                output.writeString(3, this.description);
            }
            super.writeTo(output);
        }

        public LabelInfo() {
            this.clear();
        }

        @Override
        public boolean equals(final Object o) {
            boolean result = true;
            if (o == this) {
                return true;
            }
            if (!(o instanceof LabelInfo)) {
                return false;
            }
            final LabelInfo labelInfo = (LabelInfo)o;
            // Null-aware string comparisons cover instances whose fields were set to null
            // directly.
            if (this.title == null) {
                if (labelInfo.title != null) {
                    return false;
                }
            }
            else if (!this.title.equals(labelInfo.title)) {
                return false;
            }
            if (this.subtitle == null) {
                if (labelInfo.subtitle != null) {
                    return false;
                }
            }
            else if (!this.subtitle.equals(labelInfo.subtitle)) {
                return false;
            }
            if (this.description == null) {
                if (labelInfo.description != null) {
                    return false;
                }
            }
            else if (!this.description.equals(labelInfo.description)) {
                return false;
            }
            if (super.unknownFieldData == null || super.unknownFieldData.isEmpty()) {
                if (labelInfo.unknownFieldData != null && !labelInfo.unknownFieldData.isEmpty()) {
                    result = false;
                }
                return result;
            }
            return super.unknownFieldData.equals(labelInfo.unknownFieldData);
        }

        @Override
        public int hashCode() {
            // Title, subtitle and description are mixed in field-number order, the same order
            // equals checks them.
            final int hashThroughSubtitle = (((CacheProtos.LabelInfo.class.getName().hashCode() + 527) * 31 + ((this.title == null) ? 0 : this.title.hashCode())) * 31 + ((this.subtitle == null) ? 0 : this.subtitle.hashCode())) * 31;
            int descriptionHash;
            if (this.description == null) {
                descriptionHash = 0;
            }
            else {
                descriptionHash = this.description.hashCode();
            }
            final int hashThroughDescription = hashThroughSubtitle + descriptionHash;
            // Null and empty unknown data both contribute 0.
            int unknownFieldsHash = 0;
            if (super.unknownFieldData != null) {
                unknownFieldsHash = 0;
                if (!super.unknownFieldData.isEmpty()) {
                    unknownFieldsHash = super.unknownFieldData.hashCode();
                }
            }
            return hashThroughDescription * 31 + unknownFieldsHash;
        }
    }
    
    /**
     * Field numbers are eventName 1, module 2, kind 4, reason 5, priority 6, usage 7, session 8,
     * categories 9 and labels 10; kind, reason and priority are range-checked on parse.
     */
    public static final class EventRecord extends ExtendableMessageNano<EventRecord>
    {
        /**
         * Accepts 0 to 9 on parse; 0 is the default and is not written.
         */
        public int kind;
        public String eventName;
        public ModuleVersion module;
        /**
         * Accepts 1 or 2; 1 is the default and is not written.
         */
        public int priority;
        public String[] categories;
        public LabelInfo labels;
        /**
         * Accepts 0 to 32, 10000 to 10006 and 99999 on parse; 0 is the default.
         */
        public int reason;
        public UsageStats usage;
        /**
         * Holds no fields of its own, so what it carries is whether it is present plus any unknown
         * data inside it.
         */
        public EmptyRequest session;

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Conditions mirror writeTo one for one; the default for priority is 1, not 0, so only
            // that field is tested against 1.
            if (!this.eventName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.eventName);
            }
            if (this.module != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.module);
            }
            if (this.kind != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.kind);
            }
            if (this.reason != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, this.reason);
            }
            if (this.priority != 1) {
                size += CodedOutputByteBufferNano.computeInt32Size(6, this.priority);
            }
            if (this.usage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(7, this.usage);
            }
            if (this.session != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(8, this.session);
            }
            // Sized like ExperimentConfig's tag lists: tag 74 (9 << 3 | 2) fits in one byte.
            // Example: {"x", "yz"} gives (1+1)+(1+2) = 5 data bytes plus 2 tag bytes, 7 in all.
            if (this.categories != null && this.categories.length > 0) {
                int categoryCount = 0;
                int categoryDataSize = 0;
                for (int i = 0; i < this.categories.length; ++i) {
                    final String value = this.categories[i];
                    if (value != null) {
                        ++categoryCount;
                        categoryDataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(value);
                    }
                }
                // every element carries a one-byte tag
                size = size + categoryDataSize + categoryCount * 1;
            }
            if (this.labels != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(10, this.labels);
            }
            return size;
        }

        /**
         * Sets each field to the value writeTo omits (empty name, 0 kind and reason, priority 1,
         * empty categories, null sub-messages), so parsing into a fresh instance restores absent
         * fields to these values.
         */
        public EventRecord clear() {
            this.eventName = "";
            this.module = null;
            this.kind = 0;
            this.reason = 0;
            this.priority = 1;
            this.usage = null;
            this.session = null;
            this.categories = WireFormatNano.EMPTY_STRING_ARRAY;
            this.labels = null;
            super.unknownFieldData = null;
            super.cachedSize = -1;
            return this;
        }

        @Override
        public EventRecord mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tags follow fieldNumber << 3 | wireType: 32 is field 4 as a varint, 74 is field
                // 9 as a length-delimited string.
                final int tag = input.readTag();
                switch (tag) {
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    case 0:
                        return this;
                    case 10:
                        this.eventName = input.readString();
                        continue;
                    case 18:
                        if (this.module == null) {
                            this.module = new ModuleVersion();
                        }
                        input.readMessage(this.module);
                        continue;
                    case 32:
                        final int kindValue = input.readInt32();
                        // Values outside 0 to 9 are read and dropped, leaving kind unchanged.
                        switch (kindValue) {
                            default:
                                continue;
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
                                this.kind = kindValue;
                                continue;
                        }
                    case 40:
                        final int reasonValue = input.readInt32();
                        // The outer switch lists 0 to 32; anything else reaches its default, where
                        // the inner switch keeps 10000 to 10006 and 99999. Every inner branch ends
                        // in continue, so control never falls into the case list below. Example:
                        // 10003 is stored, while 33 is dropped and reason keeps its earlier value.
                        switch (reasonValue) {
                            default:
                                switch (reasonValue) {
                                    default:
                                        continue;
                                    case 10000:
                                    case 10001:
                                    case 10002:
                                    case 10003:
                                    case 10004:
                                    case 10005:
                                    case 10006:
                                    case 99999:
                                        this.reason = reasonValue;
                                        continue;
                                }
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
                                this.reason = reasonValue;
                                continue;
                        }
                    case 48:
                        final int priorityValue = input.readInt32();
                        // Values other than 1 or 2 are discarded, leaving priority as it was.
                        if (priorityValue == 1 || priorityValue == 2) {
                            this.priority = priorityValue;
                            continue;
                        }
                        continue;
                    case 58:
                        if (this.usage == null) {
                            this.usage = new UsageStats();
                        }
                        input.readMessage(this.usage);
                        continue;
                    case 66:
                        // Even a zero-length field 8 creates the EmptyRequest, so presence is
                        // preserved; any unknown fields inside it are stored by its own mergeFrom.
                        if (this.session == null) {
                            this.session = new EmptyRequest();
                        }
                        input.readMessage(this.session);
                        continue;
                    case 74:
                        // Same append scheme as ExperimentConfig's tag lists: count the run of tag
                        // 74, then rewind and read it.
                        final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 74);
                        int length;
                        if (this.categories == null) {
                            length = 0;
                        }
                        else {
                            length = this.categories.length;
                        }
                        // Existing categories come first and the new run follows. Example: 1
                        // existing and a run of 2 give length 3, with the copy filling slot 0.
                        final String[] array = new String[length + arrayLength];
                        if (length != 0) {
                            System.arraycopy(this.categories, 0, array, 0, length);
                        }
                        // The tag after each non-final element is known to be 74 and is dropped;
                        // the final element's next tag is left for the outer loop.
                        while (length < array.length - 1) {
                            array[length] = input.readString();
                            input.readTag();
                            ++length;
                        }
                        array[length] = input.readString();
                        this.categories = array;
                        continue;
                    case 82:
                        if (this.labels == null) {
                            this.labels = new LabelInfo();
                        }
                        input.readMessage(this.labels);
                        continue;
                }
            }
        }

        @Override
        public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // Writes in ascending field-number order, skipping values equal to clear()'s defaults,
            // with the same tests as computeSerializedSize.
            if (!this.eventName.equals("")) {
                output.writeString(1, this.eventName);
            }
            if (this.module != null) {
                output.writeMessage(2, this.module);
            }
            if (this.kind != 0) {
                output.writeInt32(4, this.kind);
            }
            if (this.reason != 0) {
                output.writeInt32(5, this.reason);
            }
            if (this.priority != 1) {
                output.writeInt32(6, this.priority);
            }
            if (this.usage != null) {
                output.writeMessage(7, this.usage);
            }
            // A non-null session is written even with no content, as tag 66 followed by length 0,
            // so its presence survives a round trip.
            if (this.session != null) {
                output.writeMessage(8, this.session);
            }
            // Each non-null category becomes a separate tag-9 string, the layout the run reader in
            // mergeFrom expects.
            if (this.categories != null && this.categories.length > 0) {
                for (int i = 0; i < this.categories.length; ++i) {
                    final String value = this.categories[i];
                    if (value != null) {
                        output.writeString(9, value);
                    }
                }
            }
            if (this.labels != null) {
                output.writeMessage(10, this.labels);
            }
            super.writeTo(output);
        }

        public EventRecord() {
            this.clear();
        }

        /**
         * Fills a fresh instance from the whole array; malformed input surfaces as
         * InvalidProtocolBufferNanoException.
         */
        public static EventRecord parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new EventRecord(), data);
        }

        @Override
        public boolean equals(final Object o) {
            boolean result = true;
            if (o == this) {
                return true;
            }
            if (!(o instanceof EventRecord)) {
                return false;
            }
            final EventRecord eventRecord = (EventRecord)o;
            if (this.eventName == null) {
                if (eventRecord.eventName != null) {
                    return false;
                }
            }
            else if (!this.eventName.equals(eventRecord.eventName)) {
                return false;
            }
            if (this.module == null) {
                if (eventRecord.module != null) {
                    return false;
                }
            }
            else if (!this.module.equals(eventRecord.module)) {
                return false;
            }
            if (this.kind != eventRecord.kind) {
                return false;
            }
            if (this.reason != eventRecord.reason) {
                return false;
            }
            if (this.priority != eventRecord.priority) {
                return false;
            }
            if (this.usage == null) {
                if (eventRecord.usage != null) {
                    return false;
                }
            }
            else if (!this.usage.equals(eventRecord.usage)) {
                return false;
            }
            if (this.session == null) {
                if (eventRecord.session != null) {
                    return false;
                }
            }
            else if (!this.session.equals(eventRecord.session)) {
                return false;
            }
            // InternalNano.equals treats null and empty arrays alike, matching writeTo writing
            // nothing for either.
            if (!InternalNano.equals(this.categories, eventRecord.categories)) {
                return false;
            }
            if (this.labels == null) {
                if (eventRecord.labels != null) {
                    return false;
                }
            }
            else if (!this.labels.equals(eventRecord.labels)) {
                return false;
            }
            // Unknown data counts as absent when null or empty; only when this side holds some do
            // the stores' own equals decide.
            if (super.unknownFieldData == null || super.unknownFieldData.isEmpty()) {
                if (eventRecord.unknownFieldData != null && !eventRecord.unknownFieldData.isEmpty()) {
                    result = false;
                }
                return result;
            }
            return super.unknownFieldData.equals(eventRecord.unknownFieldData);
        }

        @Override
        public int hashCode() {
            // Multiply-by-31 chain seeded with 527 and the class name; null sub-messages and
            // strings contribute 0.
            final int hashThroughPriority = ((((((CacheProtos.EventRecord.class.getName().hashCode() + 527) * 31 + ((this.eventName == null) ? 0 : this.eventName.hashCode())) * 31 + ((this.module == null) ? 0 : this.module.hashCode())) * 31 + this.kind) * 31 + this.reason) * 31 + this.priority) * 31;
            int usageHash;
            if (this.usage == null) {
                usageHash = 0;
            }
            else {
                usageHash = this.usage.hashCode();
            }
            final int hashThroughUsage = (hashThroughPriority + usageHash) * 31;
            int sessionHash;
            if (this.session == null) {
                sessionHash = 0;
            }
            else {
                sessionHash = this.session.hashCode();
            }
            // The categories hash comes from InternalNano.hashCode, which pairs with the
            // InternalNano.equals used in equals.
            final int hashThroughCategories = (hashThroughUsage + sessionHash) * 31 + InternalNano.hashCode(this.categories);
            final int hashBeforeLabels = hashThroughCategories * 31;
            int labelsHash;
            if (this.labels == null) {
                labelsHash = 0;
            }
            else {
                labelsHash = this.labels.hashCode();
            }
            final int hashThroughLabels = hashBeforeLabels + labelsHash;
            int unknownFieldsHash = 0;
            // Null and empty unknown data both contribute 0, consistent with equals.
            if (super.unknownFieldData != null) {
                unknownFieldsHash = 0;
                if (!super.unknownFieldData.isEmpty()) {
                    unknownFieldsHash = super.unknownFieldData.hashCode();
                }
            }
            return hashThroughLabels * 31 + unknownFieldsHash;
        }
    }
    
    /**
     * Field numbers are type 1, sampleCount 2 and totalElapsed 3; type accepts 1 to 3 and defaults
     * to 3, while both counters default to 0.
     */
    public static final class UsageStats extends ExtendableMessageNano<UsageStats>
    {
        public long sampleCount;
        public long totalElapsed;
        public int type;

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // type is tested against 3 rather than 0 because clear() makes 3 its default, the
            // value left out of output.
            if (this.type != 3) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
            }
            if (this.sampleCount != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(2, this.sampleCount);
            }
            if (this.totalElapsed != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, this.totalElapsed);
            }
            return size;
        }

        /**
         * 3, 0 and 0 are the values writeTo omits, so parsing a message without field 1 yields
         * type 3.
         */
        public UsageStats clear() {
            this.type = 3;
            this.sampleCount = 0L;
            this.totalElapsed = 0L;
            super.unknownFieldData = null;
            super.cachedSize = -1;
            return this;
        }

        @Override
        public UsageStats mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    case 0:
                        return this;
                    case 8:
                        final int typeValue = input.readInt32();
                        // Values outside 1 to 3 are read and dropped, leaving type unchanged.
                        switch (typeValue) {
                            default:
                                continue;
                            case 1:
                            case 2:
                            case 3:
                                this.type = typeValue;
                                continue;
                        }
                    case 16:
                        this.sampleCount = input.readInt64();
                        continue;
                    case 24:
                        this.totalElapsed = input.readInt64();
                        continue;
                }
            }
        }

        @Override
        public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // Same tests as computeSerializedSize, in field-number order, followed by unknown
            // fields.
            if (this.type != 3) {
                output.writeInt32(1, this.type);
            }
            if (this.sampleCount != 0L) {
                output.writeInt64(2, this.sampleCount);
            }
            if (this.totalElapsed != 0L) {
                output.writeInt64(3, this.totalElapsed);
            }
            super.writeTo(output);
        }

        public UsageStats() {
            this.clear();
        }

        /**
         * Compares type and both counters, then unknown data, where null and empty count as equal.
         */
        @Override
        public boolean equals(final Object o) {
            boolean result = true;
            if (o == this) {
                return true;
            }
            if (!(o instanceof UsageStats)) {
                return false;
            }
            final UsageStats usageStats = (UsageStats)o;
            if (this.type != usageStats.type) {
                return false;
            }
            if (this.sampleCount != usageStats.sampleCount) {
                return false;
            }
            if (this.totalElapsed != usageStats.totalElapsed) {
                return false;
            }
            if (super.unknownFieldData == null || super.unknownFieldData.isEmpty()) {
                if (usageStats.unknownFieldData != null && !usageStats.unknownFieldData.isEmpty()) {
                    result = false;
                }
                return result;
            }
            return super.unknownFieldData.equals(usageStats.unknownFieldData);
        }

        @Override
        public int hashCode() {
            final int hashThroughType = ((CacheProtos.UsageStats.class.getName().hashCode() + 527) * 31 + this.type) * 31;
            final long sampleCount = this.sampleCount;
            final long totalElapsed = this.totalElapsed;
            // Each long is folded as in Long.hashCode. Example: sampleCount = 5 and totalElapsed =
            // 0 add 5, then multiply by 31 and add 0.
            final int hashThroughElapsed = (hashThroughType + (int)(sampleCount ^ sampleCount >>> 32)) * 31 + (int)(totalElapsed ^ totalElapsed >>> 32);
            int unknownFieldsHash = 0;
            // Null and empty unknown data both contribute 0, matching equals.
            if (super.unknownFieldData != null) {
                unknownFieldsHash = 0;
                if (!super.unknownFieldData.isEmpty()) {
                    unknownFieldsHash = super.unknownFieldData.hashCode();
                }
            }
            return hashThroughElapsed * 31 + unknownFieldsHash;
        }
    }
}
