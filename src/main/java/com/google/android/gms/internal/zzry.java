/*
 * Declares a family of message classes. Each one writes a fixed set of fields as tagged output,
 * computes the size of that output, reads the fields back from tagged input, and compares and
 * hashes by value. Every constructor resets the fields to zero, empty or null defaults, and each
 * writer emits only fields that differ from those defaults, so a field that was never written
 * reads back as its default. zzd sits at the top: it holds a type code, a repeated list of child
 * zzd records and twelve optional nested messages of twelve other kinds, and zzm in turn nests a
 * zze. Tags follow the protocol buffer wire format, where a tag is the field number times eight
 * plus a wire-type code. Readers drop values outside each enum-like field's accepted set and pass
 * tags they do not recognise to the zzaow base class.
 */
package com.google.android.gms.internal;

import java.io.IOException;
import java.util.Arrays;

public interface zzry
{
	/**
	 * Holds six int fields, written as field numbers 1 to 6 in the order year, month, day, hour,
	 * minutes, seconds. Unlike most readers here, this one accepts any int for every field,
	 * because no value set is checked. A field left at zero is not written, and it stays zero
	 * after a read because the reset has already set it to zero.
	 */
	static final class zze extends zzaow<zze>
	{
		public int day;
		public int hour;
		public int minutes;
		public int month;
		public int seconds;
		public int year;

		public zze() {
			// Starts every new instance from the same state that zzayv produces, so a freshly
			// built object and a reset one compare equal.
			zzayv();
		}

		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof zze)) {
				return false;
			}
			final zze other = (zze)o;
            if (this.year != other.year) {
                return false;
            }
            if (this.month != other.month) {
                return false;
            }
            if (this.day != other.day) {
                return false;
            }
            if (this.hour != other.hour) {
                return false;
            }
            if (this.minutes != other.minutes) {
                return false;
            }
            if (this.seconds != other.seconds) {
                return false;
            }
            // A non-empty bib on this side must equal the other's bib. Otherwise the other side
            // only needs to be null or empty, so an instance whose bib is null equals one whose
            // bib is empty.
            if (this.bib != null && !this.bib.isEmpty()) {
                return this.bib.equals(other.bib);
            }
            return other.bib == null || other.bib.isEmpty();
        }
		

		@Override
		public int hashCode() {
			// 527 is 17 times 31. Mixing in the class name's hash keeps two different message
			// classes with identical field values from sharing a hash as easily.
			int result = 527 + getClass().getName().hashCode();
            result = 31 * result + this.year;
            result = 31 * result + this.month;
            result = 31 * result + this.day;
            result = 31 * result + this.hour;
            result = 31 * result + this.minutes;
            result = 31 * result + this.seconds;
            // A null or empty bib contributes 0, the same way equals treats both cases alike, so
            // objects that compare equal also hash equal.
            result = 31 * result + ((this.bib == null || this.bib.isEmpty()) ? 0 : this.bib.hashCode());
			return result;
		}

		@Override
		public void zza(zzaov output) throws IOException {
			if (year != 0) {
                output.zzae(1, year);
            }
			if (month != 0) {
                output.zzae(2, month);
            }
			if (day != 0) {
                output.zzae(3, day);
            }
			if (hour != 0) {
                output.zzae(4, hour);
            }
			if (minutes != 0) {
                output.zzae(5, minutes);
            }
			if (seconds != 0) {
                output.zzae(6, seconds);
            }
			// The base class writes after this class's own fields, so the output lists known
			// fields first, in field-number order.
			super.zza(output);
		}

		/**
		 * Restores all defaults, including the base-class fields bib and bik, and returns this so
		 * that the constructor and other callers can chain on it.
		 */
		public zze zzayv() {
			year = 0;
			month = 0;
			day = 0;
			hour = 0;
			minutes = 0;
			seconds = 0;
			bib = null;
			bik = -1;
			return this;
		}
 

        @Override
		public zzapc zzb(final zzaou input) throws IOException {
			// The base-class entry point for reading delegates to zzz, which returns this typed as
			// zze.
			return zzz(input);
		}
		

        @Override
		protected int zzy() {
			// Starts from the base-class size and adds one term for each field under exactly the
			// same non-zero test that zza uses. If one test changed without the other, the
			// computed size would no longer match the bytes written.
			int size = super.zzy();
            if (this.year != 0) {
                size += zzaov.zzag(1, this.year);
            }
            if (this.month != 0) {
                size += zzaov.zzag(2, this.month);
            }
            if (this.day != 0) {
                size += zzaov.zzag(3, this.day);
            }
            if (this.hour != 0) {
                size += zzaov.zzag(4, this.hour);
            }
            if (this.minutes != 0) {
                size += zzaov.zzag(5, this.minutes);
            }
            if (this.seconds != 0) {
                size += zzaov.zzag(6, this.seconds);
            }
			return size;
		}

		// Reads fields until the end tag (0) or a field the base class does not keep.
		public zze zzz(final zzaou input) throws IOException {
			while (true) {
				final int tag = input.J();
				// Tags 8, 16, 24, 32, 40 and 48 are fields 1 to 6 with wire type 0 (for example,
				// 24 is 3 times 8 plus 0), matching the numbers that zza writes for the same
				// fields.
				switch (tag) {
                    case 8: {
                        this.year = input.N();
                        continue;
                    }
                    case 16: {
                        this.month = input.N();
                        continue;
                    }
                    case 24: {
                        this.day = input.N();
                        continue;
                    }
                    case 32: {
                        this.hour = input.N();
                        continue;
                    }
                    case 40: {
                        this.minutes = input.N();
                        continue;
                    }
                    case 48: {
                        this.seconds = input.N();
                        continue;
                    }
                    default: {
                        // The base class receives any tag not listed here. A false result ends the
                        // read and returns the object as filled so far, and true moves on to the
                        // next tag.
                        if (!super.zza(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                    // Case 0 comes after default in the source, but a switch matches by value, so
                    // a 0 tag still ends the read rather than falling into default.
                    case 0: {
                        return this;
                    }
				}
			}
		}
	}
	
	
	/**
	 * Holds one string, DP, written as field 1. It defaults to "" and is left out of the output
	 * while it is "", so a read that never sees tag 10 keeps "".
	 */
	static final class zzl extends zzaow<zzl>
	{
		public String DP;

		public zzl() {
			zzazc();
		}

		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof zzl)) {
				return false;
			}
			final zzl other = (zzl)o;
            // A null-safe comparison: two null DP values are equal, and a null on only one side is
            // unequal.
            if (this.DP == null) {
                if (other.DP != null) {
                    return false;
                }
            }
            else if (!this.DP.equals(other.DP)) {
                return false;
            }
            if (this.bib != null && !this.bib.isEmpty()) {
                return this.bib.equals(other.bib);
            }
            return other.bib == null || other.bib.isEmpty();
        }
		

		@Override
		public int hashCode() {
			int v = 527 + getClass().getName().hashCode();
            // A null DP adds 0, in line with the null handling in equals.
            v = 31 * v + ((this.DP == null) ? 0 : this.DP.hashCode());
            v = 31 * v + ((this.bib == null || this.bib.isEmpty()) ? 0 : this.bib.hashCode());
			return v;
		}

		@Override
		public void zza(zzaov output) throws IOException {
			// This calls equals on DP, so DP must not be null when writing. The reset sets it to
			// "", and the reader assigns whatever readString returns.
			if (!this.DP.equals("")) {
                output.zzr(1, this.DP);
            }
			super.zza(output);
		}


		public zzl zzazc() {
			// The empty string here is the value that zza and zzy both treat as absent.
			DP = "";
			bib = null;
			bik = -1;
			return this;
		}
		

        @Override
		public zzapc zzb(final zzaou input) throws IOException {
			return zzag(input);
		}


        @Override
		protected int zzy() {
			int size = super.zzy();
            // Uses the same "" test as zza, so the field is counted only when it is actually
            // written.
            if (!this.DP.equals("")) {
                size += zzaov.zzs(1, this.DP);
            }
			return size;
		}


		public zzl zzag(final zzaou input) throws IOException {
			while (true) {
				final int tag = input.J();
				switch (tag) {
					// Tag 10 is field 1 with wire type 2, the length-delimited type used for
					// strings here.
					case 10: {
                        this.DP = input.readString();
						continue;
					}

					default : {
						if (!super.zza(input, tag)) {
							return this;
						}
						continue;
					}

					case 0: {
						return this;
					}
				}
			}
		}
	}
	
	

	/**
	 * The root record. It holds a type code accepted only in the range 0 to 14, a repeated list of
	 * child zzd records under field 2, and twelve nested messages under fields 3 to 14, each null
	 * until it is set or read.
	 */
	static final class zzd extends zzaow<zzd>
	{
		/**
		 * A lazily created zero-length array shared by every instance as the default for Dm. It is
		 * volatile so that the unsynchronized null check in zzayt sees a fully published array.
		 */
		private static volatile zzd[] Dl;
		
		public zzd[] Dm;
		public int type;
		public zzm Dn;
		public zzf Do;
		public zzi Dp;
		public zza Dq;
		public zzk Dr;
		public zzj Ds;
		public zzh Dt;
		public zzb Du;
		public zzc Dv;
		public zzg Dw;
		public zzl Dx;
		public zzn Dy;

		/**
		 * Double-checked creation: the first test avoids taking the lock once the array exists,
		 * and the second test, made under the zzapa.bij lock, keeps two racing threads from each
		 * creating their own array.
		 */
		public static zzd[] zzayt() {
			if (Dl == null) {
                synchronized (zzapa.bij) {
					if (Dl == null) {
						Dl = new zzd[0];
					}
				}
            }
			return Dl;
		}

		public static zzd zzt(final byte[] data) throws zzapb {
			// Hands a fresh zzd and the given bytes to zzapc.zza and returns what that call
			// returns. Failures surface as zzapb.
			return zzapc.zza(new zzd(), data);
		}

		public zzd() {
			zzayu();
		}

        @Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof zzd)) {
				return false;
			}
			final zzd other = (zzd)o;
            // The type code is compared first, then the child list through zzapa.equals, then each
            // nested message, with bib last.
            if (this.type != other.type) {
                return false;
            }
            if (!zzapa.equals(this.Dm, other.Dm)) {
                return false;
            }
            // This null-safe pattern repeats for all twelve nested fields: both null counts as
            // equal, one null as unequal, and two present values are compared with their own
            // equals.
            if (this.Dn == null) {
                if (other.Dn != null) {
                    return false;
                }
            }
            else if (!this.Dn.equals(other.Dn)) {
                return false;
            }
            if (this.Do == null) {
                if (other.Do != null) {
                    return false;
                }
            } else if (!this.Do.equals(other.Do)) {
                return false;
            }
            if (this.Dp == null) {
                if (other.Dp != null) {
                    return false;
                }
            } else if (!this.Dp.equals(other.Dp)) {
                return false;
            }
            if (this.Dq == null) {
                if (other.Dq != null) {
                    return false;
                }
            } else if (!this.Dq.equals(other.Dq)) {
                return false;
            }
            if (this.Dr == null) {
                if (other.Dr != null) {
                    return false;
                }
            } else if (!this.Dr.equals(other.Dr)) {
                return false;
            }
            if (this.Ds == null) {
                if (other.Ds != null) {
                    return false;
                }
            } else if (!this.Ds.equals(other.Ds)) {
                return false;
            }
            if (this.Dt == null) {
                if (other.Dt != null) {
                    return false;
                }
            } else if (!this.Dt.equals(other.Dt)) {
                return false;
            }
            if (this.Du == null) {
                if (other.Du != null) {
                    return false;
                }
            } else if (!this.Du.equals(other.Du)) {
                return false;
            }
            if (this.Dv == null) {
                if (other.Dv != null) {
                    return false;
                }
            } else if (!this.Dv.equals(other.Dv)) {
                return false;
            }
            if (this.Dw == null) {
                if (other.Dw != null) {
                    return false;
                }
            } else if (!this.Dw.equals(other.Dw)) {
                return false;
            }
            if (this.Dx == null) {
                if (other.Dx != null) {
                    return false;
                }
            } else if (!this.Dx.equals(other.Dx)) {
                return false;
            }
            if (this.Dy == null) {
                if (other.Dy != null) {
                    return false;
                }
            } else if (!this.Dy.equals(other.Dy)) {
                return false;
            }
            if (this.bib != null && !this.bib.isEmpty()) {
                return this.bib.equals(other.bib);
            }
            return other.bib == null || other.bib.isEmpty();
        }
		

        @Override
		public int hashCode() {
			// Mixes the fields into the hash in the same order that equals checks them, starting
			// from the class-name seed.
			int result = 527 + getClass().getName().hashCode();
			result = 31 * result + this.type;
            result = 31 * result + zzapa.hashCode(this.Dm);
            result = 31 * result + ((this.Dn == null) ? 0 : this.Dn.hashCode());
            result = 31 * result + ((this.Do == null) ? 0 : this.Do.hashCode());
            result = 31 * result + ((this.Dp == null) ? 0 : this.Dp.hashCode());
            result = 31 * result + ((this.Dq == null) ? 0 : this.Dq.hashCode());
            result = 31 * result + ((this.Dr == null) ? 0 : this.Dr.hashCode());
            result = 31 * result + ((this.Ds == null) ? 0 : this.Ds.hashCode());
            result = 31 * result + ((this.Dt == null) ? 0 : this.Dt.hashCode());
            result = 31 * result + ((this.Du == null) ? 0 : this.Du.hashCode());
            result = 31 * result + ((this.Dv == null) ? 0 : this.Dv.hashCode());
            result = 31 * result + ((this.Dw == null) ? 0 : this.Dw.hashCode());
            result = 31 * result + ((this.Dx == null) ? 0 : this.Dx.hashCode());
            result = 31 * result + ((this.Dy == null) ? 0 : this.Dy.hashCode());
            result = 31 * result + ((this.bib == null || this.bib.isEmpty()) ? 0 : this.bib.hashCode());
			return result;
		}
		

        @Override
		public void zza(final zzaov output) throws IOException {
			if (this.type != 0) {
                output.zzae(1, this.type);
            }
			// Null entries in Dm are skipped. An array holding a, null and b therefore writes two
			// children and reads back with length 2, so a round trip drops null slots.
			if (this.Dm != null && this.Dm.length > 0) {
				for (int i = 0; i < this.Dm.length; ++i) {
					final zzd child = this.Dm[i];
					if (child != null) {
                        output.zza(2, child);
                    }
				}
			}
			// Only null is treated as absent. A nested message that is present but holds all
			// default values is still written as field 3, and so on for the other nested fields.
			if (this.Dn != null) {
                output.zza(3, this.Dn);
            }
			if (this.Do != null) {
                output.zza(4, this.Do);
            }
			if (this.Dp != null) {
                output.zza(5, this.Dp);
            }
			if (this.Dq != null) {
                output.zza(6, this.Dq);
            }
			if (this.Dr != null) {
                output.zza(7, this.Dr);
            }
			if (this.Ds != null) {
                output.zza(8, this.Ds);
            }
			if (this.Dt != null) {
                output.zza(9, this.Dt);
            }
			if (this.Du != null) {
                output.zza(10, this.Du);
            }
			if (this.Dv != null) {
                output.zza(11, this.Dv);
            }
			if (this.Dw != null) {
                output.zza(12, this.Dw);
            }
			if (this.Dx != null) {
                output.zza(13, this.Dx);
            }
			if (this.Dy != null) {
                output.zza(14, this.Dy);
            }
            super.zza(output);
		}


        public zzd zzayu() {
			type = 0;
			// Dm starts as the shared zero-length array instead of null. Writing then finds
			// nothing to emit, and because the reader always builds a new array rather than
			// storing into this one, the shared array is never filled.
			Dm = zzd.zzayt();
			Dn = null;
			Do = null;
			Dp = null;
			Dq = null;
			Dr = null;
			Ds = null;
			Dt = null;
			Du = null;
			Dv = null;
			Dw = null;
			Dx = null;
			Dy = null;
			bib = null;
			bik = -1;
			return this;
		}


        @Override
		public zzapc zzb(final zzaou input) throws IOException {
			return zzy(input);
		}


		@Override
		protected int zzy() {
			// Each term below matches one write in zza, including the skip of null children, so
			// the size equals the length of the output.
			int size = super.zzy();
            if (this.type != 0) {
                size += zzaov.zzag(1, this.type);
            }
			if (this.Dm != null && this.Dm.length > 0) {
				for (int i = 0; i < this.Dm.length; ++i) {
					final zzd child = this.Dm[i];
					if (child != null) {
                        size += zzaov.zzc(2, child);
                    }
				}
			}
			if (this.Dn != null) {
                size += zzaov.zzc(3, this.Dn);
            }
			if (this.Do != null) {
                size += zzaov.zzc(4, this.Do);
            }
			if (this.Dp != null) {
                size += zzaov.zzc(5, this.Dp);
            }
			if (this.Dq != null) {
                size += zzaov.zzc(6, this.Dq);
            }
			if (this.Dr != null) {
                size += zzaov.zzc(7, this.Dr);
            }
			if (this.Ds != null) {
                size += zzaov.zzc(8, this.Ds);
            }
			if (this.Dt != null) {
                size += zzaov.zzc(9, this.Dt);
            }
			if (this.Du != null) {
                size += zzaov.zzc(10, this.Du);
            }
			if (this.Dv != null) {
                size += zzaov.zzc(11, this.Dv);
            }
			if (this.Dw != null) {
                size += zzaov.zzc(12, this.Dw);
            }
			if (this.Dx != null) {
                size += zzaov.zzc(13, this.Dx);
            }
			if (this.Dy != null) {
                size += zzaov.zzc(14, this.Dy);
            }
			return size;
		}

		public zzd zzy(final zzaou input) throws IOException {
			while (true) {
				final int tag = input.J();
				switch (tag) {
					case 8: {
						final int value = input.N();
						// The type code is kept only for values 0 to 14. Any other value is read
						// and discarded, and the type stays as it was. The continue statements
						// inside this inner switch go to the enclosing while loop, because a
						// switch is not a loop.
						switch (value) {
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
                            case 14: {
                                this.type = value;
                                continue;
                            }
						}
						
						// Reached for a value outside 0 to 14, which has already been consumed, so
						// parsing carries on with the next tag.
						continue;
					}

					case 18: {
						// Tag 18 is field 2, the repeated child list. The result of zzapf.zzc is
						// used as the number of new children, and they are appended after any
						// children read earlier.
						final int count = zzapf.zzc(input, 18);
                        int n = (this.Dm == null) ? 0 : this.Dm.length;
						final zzd[] merged = new zzd[count + n];
						if (n != 0) {
                            System.arraycopy(this.Dm, 0, merged, 0, n);
                        }
						while (n < merged.length - 1) {
							input.zza(merged[n] = new zzd());
							input.J();
							++n;
						}
						// The last new child is read without the trailing J() call, so the next
						// call to J() in the outer loop is the one that drives the switch.
						input.zza(merged[n] = new zzd());
						this.Dm = merged;
						continue;
					}

					// Tags 26 to 114 in steps of 8 are fields 3 to 14 with wire type 2. For
					// example, 26 is 3 times 8 plus 2, matching the numbers zza writes for Dn
					// through Dy.
					case 26:
					{
						// A new instance is created only on first sight. A repeat of the same tag
						// hands the existing object back to input.zza instead of replacing it.
						if (this.Dn == null) {
							this.Dn = new zzm();
						}
						input.zza(this.Dn);
						continue;
					}

                    case 34: {
                        if (this.Do == null) {
                            this.Do = new zzf();
                        }
                        input.zza(this.Do);
                        continue;
                    }

                    case 42: {
                        if (this.Dp == null) {
                            this.Dp = new zzi();
                        }
                        input.zza(this.Dp);
                        continue;
                    }

                    case 50: {
                        if (this.Dq == null) {
                            this.Dq = new zza();
                        }
                        input.zza(this.Dq);
                        continue;
                    }

                    case 58: {
                        if (this.Dr == null) {
                            this.Dr = new zzk();
                        }
                        input.zza(this.Dr);
                        continue;
                    }

                    case 66: {
                        if (this.Ds == null) {
                            this.Ds = new zzj();
                        }
                        input.zza(this.Ds);
                        continue;
                    }

                    case 74: {
                        if (this.Dt == null) {
                            this.Dt = new zzh();
                        }
                        input.zza(this.Dt);
                        continue;
                    }

                    case 82: {
                        if (this.Du == null) {
                            this.Du = new zzb();
                        }
                        input.zza(this.Du);
                        continue;
                    }

                    case 90: {
                        if (this.Dv == null) {
                            this.Dv = new zzc();
                        }
                        input.zza(this.Dv);
                        continue;
                    }

                    case 98: {
                        if (this.Dw == null) {
                            this.Dw = new zzg();
                        }
                        input.zza(this.Dw);
                        continue;
                    }

                    case 106: {
                        if (this.Dx == null) {
                            this.Dx = new zzl();
                        }
                        input.zza(this.Dx);
                        continue;
                    }

                    case 114: {
                        if (this.Dy == null) {
                            this.Dy = new zzn();
                        }
                        input.zza(this.Dy);
                        continue;
                    }

                    default: {
                        // Tags not matched above go to the base class. A false result stops the
                        // read with the fields gathered so far.
                        if (!super.zza(input, tag)) {
                            return this;
                        }
                        continue;
                    }

                    case 0: {
                        return this;
                    }
				}
			}
		}
	}
	
	

    /**
     * Holds four fields: Da, accepted only in the range 0 to 3, as field 1; the long Db as field
     * 2; the float DU as field 3; and the int DV as field 4, read without any range check.
     */
    static final class zzn extends zzaow<zzn>
    {
        public int Da;
        public long Db;
        public float DU;
        public int DV;

        public zzn() {
            zzaze();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof zzn)) {
                return false;
            }
            final zzn other = (zzn)o;
            if (this.Da != other.Da) {
                return false;
            }
            if (this.Db != other.Db) {
                return false;
            }
            // Floats are compared by bit pattern, so two NaN values with the same bits are equal,
            // while 0.0f and -0.0f are unequal even though they compare equal with ==.
            if (Float.floatToIntBits(this.DU) != Float.floatToIntBits(other.DU)) {
                return false;
            }
            if (this.DV != other.DV) {
                return false;
            }
            if (this.bib != null && !this.bib.isEmpty()) {
                return this.bib.equals(other.bib);
            }
            return other.bib == null || other.bib.isEmpty();
        }

        @Override
        public int hashCode() {
            int v = 527 + getClass().getName().hashCode();
            v = 31 * v + this.Da;
            // Folds the high 32 bits of the long into the low 32 bits before truncating to int.
            // For Db equal to 2 to the power 32 this gives 1.
            v = 31 * v + (int)(this.Db ^ this.Db >>> 32);
            v = 31 * v + Float.floatToIntBits(this.DU);
            v = 31 * v + this.DV;
            v = 31 * v + ((this.bib == null || this.bib.isEmpty()) ? 0 : this.bib.hashCode());
            return v;
        }

        @Override
        public void zza(final zzaov output) throws IOException {
            if (this.Da != 0) {
                output.zzae(1, this.Da);
            }
            if (this.Db != 0L) {
                output.zzb(2, this.Db);
            }
            // The test is on bits, so -0.0f differs from the 0.0f default and is written, while
            // positive zero is left out.
            if (Float.floatToIntBits(this.DU) != Float.floatToIntBits(0.0f)) {
                output.zzc(3, this.DU);
            }
            if (this.DV != 0) {
                output.zzae(4, this.DV);
            }
            super.zza(output);
        }

        public zzn zzai(final zzaou input) throws IOException {
            while (true) {
                final int tag = input.J();
                switch (tag) {
                    case 8: {
                        final int value = input.N();
                        // Da keeps only the values 0 to 3. Any other value is read and dropped,
                        // leaving Da unchanged.
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3: {
                                this.Da = value;
                                continue;
                            }
                        }
                        
                        continue;
                    }

                    case 16: {
                        this.Db = input.M();
                        continue;
                    }

                    // Tag 29 is field 3 with wire type 5, the 32-bit fixed type, which is why DU
                    // is read with readFloat and sized with zzd(3, DU).
                    case 29: {
                        this.DU = input.readFloat();
                        continue;
                    }

                    // DV has no accepted-value list, so any int read here is stored.
                    case 32: {
                        this.DV = input.N();
                        continue;
                    }

                    default: {
                        if (!super.zza(input, tag)) {
                            return this;
                        }
                        continue;
                    }

                    case 0: {
                        return this;
                    }
                }
            }
        }

        /**
         * Restores all four fields to zero and clears the base-class state. The constructor relies
         * on this.
         */
        public zzn zzaze() {
            Da = 0;
            Db = 0L;
            DU = 0.0f;
            DV = 0;
            bib = null;
            bik = -1;
            return this;
        }

        @Override
        public zzapc zzb(final zzaou input) throws IOException {
            return zzai(input);
        }

        @Override
        protected int zzy() {
            // Sizes exactly the fields that zza writes, with the same zero and bit-pattern tests,
            // so the total matches the output.
            int size = super.zzy();
            if (this.Da != 0) {
                size += zzaov.zzag(1, this.Da);
            }
            if (this.Db != 0L) {
                size += zzaov.zze(2, this.Db);
            }
            if (Float.floatToIntBits(this.DU) != Float.floatToIntBits(0.0f)) {
                size += zzaov.zzd(3, this.DU);
            }
            if (this.DV != 0) {
                size += zzaov.zzag(4, this.DV);
            }
            return size;
        }
    }
	
	

	/**
	 * Holds Da, accepted in the range 0 to 6, the long Db, and two repeated enum-like int arrays:
	 * DF, accepting 0 to 3, as field 3, and DG, accepting 0 to 2, as field 4. Both arrays are read
	 * in one-tag-per-element form and in a single length-delimited packed block, but zza always
	 * writes one tag per element.
	 */
	static final class zzg extends zzaow<zzg>
	{
		public int Da;
		public long Db;
		public int[] DF;
		public int[] DG;

		public zzg() {
			zzayx();
		}

		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof zzg)) {
				return false;
			}
			final zzg other = (zzg)o;
            if (this.Da != other.Da) {
                return false;
            }
            if (this.Db != other.Db) {
                return false;
            }
            // The arrays are compared through zzapa.equals rather than ==, so two separate arrays
            // with the same contents can still compare equal.
            if (!zzapa.equals(this.DF, other.DF)) {
                return false;
            }
            if (!zzapa.equals(this.DG, other.DG)) {
                return false;
            }
            if (this.bib != null && !this.bib.isEmpty()) {
                return this.bib.equals(other.bib);
            }
            return other.bib == null || other.bib.isEmpty();
        }


		@Override
		public int hashCode() {
			int result = 527 + getClass().getName().hashCode();
			result = 31 * result + this.Da;
			result = 31 * result + (int)(this.Db ^ this.Db >>> 32);
            result = 31 * result + zzapa.hashCode(this.DF);
            result = 31 * result + zzapa.hashCode(this.DG);
            result = 31 * result + ((this.bib == null || this.bib.isEmpty()) ? 0 : this.bib.hashCode());
			return result;
		}



		@Override
		public void zza(final zzaov output) throws IOException {
			if (this.Da != 0) {
                output.zzae(1, this.Da);
            }
			if (this.Db != 0L) {
                output.zzb(2, this.Db);
            }

			// Each DF element gets its own field-3 entry. Writing [1, 2] emits two separate
			// field-3 values rather than one packed block.
			if (this.DF != null && this.DF.length > 0) {
				for (int i = 0; i < this.DF.length; ++i) {
                    output.zzae(3, this.DF[i]);
				}
			}
			if (this.DG != null && this.DG.length > 0) {
				for (int j = 0; j < this.DG.length; ++j) {
                    output.zzae(4, this.DG[j]);
				}
			}
            super.zza(output);
		}


		public zzg zzab(final zzaou input) throws IOException {
			while (true) {
				final int tag = input.J();
				switch (tag) {
					case 8: {
						final int value = input.N();
						switch (value) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6: {
								this.Da = value;
								continue;
							}
						}
						

						continue;
					}

					case 16: {
						this.Db = input.M();
						continue;
					}

					case 24: {
						// Tag 24 is field 3 in one-value-per-tag form. values is sized for every
						// incoming element, and n counts only the ones that pass the 0 to 3
						// filter.
						final int count = zzapf.zzc(input, 24);
						final int[] values = new int[count];
						int k = 0;
						int n = 0;
						while (k < count) {
							// The first element follows the call to J() the outer loop has already
							// made, so J() is called again only before the second and later
							// elements.
							if (k != 0) { 
								input.J(); 
							}
							final int value = input.N();
							switch (value) {
								case 0:
								case 1:
								case 2:
								case 3: {
									values[n++] = value;
									break;
								}
							}
							++k;
						}
						// If every value was rejected, DF keeps its previous contents.
						if (n != 0) {
							int existing = (this.DF == null) ? 0 : this.DF.length;
							// The buffer can be taken over directly only when DF is empty and
							// nothing was rejected. With a count of 3 and values 1, 7 and 2, n is
							// 2, so the buffer is not reused and a new array [1, 2] is built.
							if (existing == 0 && n == values.length) {
								this.DF = values;
								continue;
							}
							// Appends the accepted values after the existing ones. An existing DF
							// of [0] plus new values [1, 2] becomes [0, 1, 2].
							final int[] merged = new int[existing + n];
							if (existing != 0) {
                                System.arraycopy(this.DF, 0, merged, 0, existing);
                            }
                            System.arraycopy(values, 0, merged, existing, n);
							this.DF = merged;
							continue;
						}
						else {
							continue;
						}
					}

					case 26: {
						// Tag 26 is field 3 with wire type 2, the packed form. The value returned
						// by zzaei is kept so it can be handed back to zzaej once both passes are
						// done.
						final int length = input.S();
						final int oldLimit = input.zzaei(length);
						// Packed values: count the accepted ones, then rewind and read them.
						int accepted = 0;
						final int position = input.getPosition();
						while (input.X() > 0) {
							switch (input.N()) {
								case 0:
								case 1:
								case 2:
								case 3: {
									++accepted;
									break;
								}
							}
						}


						// The first pass only counts, so that merged can be sized exactly. For
						// packed values 1, 9 and 3, accepted is 2, and merged gets room for the
						// existing values plus two.
						if (accepted != 0) {
							// Returns to the position recorded before the counting pass, so the
							// second pass sees the same values again.
							input.zzaek(position);
							int existing = (this.DF == null) ? 0 : this.DF.length;
							final int[] merged = new int[existing + accepted];
							if (existing != 0) {
                                System.arraycopy(this.DF, 0, merged, 0, existing);
                            }
							while (input.X() > 0) {
								final int value = input.N();
								switch (value) {
									case 0:
									case 1:
									case 2:
									case 3: {
										merged[existing++] = value;
										break;
									}
								}
							}
							
							this.DF = merged;
						}
						
						// Runs whether or not any value was accepted, handing back what zzaei
						// returned before the next tag is read.
						input.zzaej(oldLimit);
						continue;
					}

					case 32: {
						// The same steps as the DF branch, but for field 4 and the narrower
						// accepted range of 0 to 2. For example, incoming values 2 and 3 keep only
						// 2.
						final int count = zzapf.zzc(input, 32);
						final int[] values = new int[count];
						int l = 0;
						int n = 0;
						while (l < count) {
							if (l != 0) { 
								input.J(); 
							}
							final int value = input.N();
							switch (value) {
								case 0:
								case 1:
								case 2: {
									values[n++] = value;
									break;
								}
							}
							++l;
						}
						if (n != 0) {
							int existing = (this.DG == null) ? 0 : this.DG.length;
							if (existing == 0 && n == values.length) {
								this.DG = values;
								continue;
							}
							final int[] merged = new int[existing + n];
							if (existing != 0) {
                                System.arraycopy(this.DG, 0, merged, 0, existing);
                            }
                            System.arraycopy(values, 0, merged, existing, n);
							this.DG = merged;
							continue;
						}
						else {
							continue;
						}
					}

					case 34: {
						// Packed form of field 4 (34 is 4 times 8 plus 2), using the same count,
						// rewind and fill passes as the packed DF branch, with the 0 to 2 filter.
						final int length = input.S();
						final int oldLimit = input.zzaei(length);
						int accepted = 0;
						final int position = input.getPosition();
						while (input.X() > 0) {
							switch (input.N()) {
								case 0:
								case 1:
								case 2: {
									++accepted;
									break;
								}
							}
						}


						if (accepted != 0) {
							input.zzaek(position);
							int existing = (this.DG == null) ? 0 : this.DG.length;
							final int[] merged = new int[accepted + existing];
							if (existing != 0) {
                                System.arraycopy(this.DG, 0, merged, 0, existing);
                            }
							while (input.X() > 0) {
								final int value = input.N();
								switch (value) {
									case 0:
									case 1:
									case 2: {
										merged[existing++] = value;
										break;
									}
								}
							}
							
							this.DG = merged;
						}
						
						// As with DF, zzaej receives the saved value on both the accepted and the
						// empty path.
						input.zzaej(oldLimit);
						continue;
					}

					default: {
						if (!super.zza(input, tag)) {
							return this;
						}
						continue;
					}

					case 0: {
						return this;
					}
				}
			}
		}

		public zzg zzayx() {
			Da = 0;
			Db = 0L;
			// Both arrays start as zzapf.bim. The reader never writes into the existing array; it
			// assigns either a newly built array or its own buffer.
			DF = zzapf.bim;
			DG = zzapf.bim;
			bib = null;
			bik = -1;
			return this;
		}

		@Override
		public zzapc zzb(final zzaou input) throws IOException {
			return zzab(input);
		}

		@Override
		protected int zzy() {
			int size = super.zzy();
			if (this.Da != 0) {
                size += zzaov.zzag(1, this.Da);
            }
			if (this.Db != 0L) {
                size += zzaov.zze(2, this.Db);
            }
			// Each element costs its varint length from zzaeo plus one tag byte. Field 3 with wire
			// type 0 has tag 24, which is below 128 and so fits in one byte. The sum matches the
			// per-element writes in zza.
			if (this.DF != null && this.DF.length > 0) {
				int dataSize = 0;
				for (int i = 0; i < this.DF.length; ++i) {
					dataSize += zzaov.zzaeo(this.DF[i]);
				}
                size += dataSize;
                size += 1 * this.DF.length;
			}
			if (this.DG != null && this.DG.length > 0) {
				int dataSize = 0;
				for (int j = 0; j < this.DG.length; ++j) {
					dataSize += zzaov.zzaeo(this.DG[j]);
				}
                size += dataSize;
                size += 1 * this.DG.length;
			}
			return size;
		}
	}
	
	

	/**
	 * Holds Da, accepted in the range 0 to 2, as field 1; the long Db as field 3; and a repeated
	 * list Dj of nested entries as field 4. Field 2 is not used, on either the write side or the
	 * read side.
	 */
	static final class zzc extends zzaow<zzc>
	{
		public int Da;
		public long Db;
		/**
		 * Inside zzc the simple name zza resolves to the nested class zzc.zza declared below, not
		 * to zzry.zza. Dj therefore holds entries with zl, type and content fields.
		 */
		public zza[] Dj;

		public zzc() {
			zzayq();
		}

		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof zzc)) {
				return false;
			}
			final zzc other = (zzc)o;
            if (this.Da != other.Da) {
                return false;
            }
            if (this.Db != other.Db) {
                return false;
            }
            if (!zzapa.equals(this.Dj, other.Dj)) {
                return false;
            }
            if (this.bib != null && !this.bib.isEmpty()) {
                return this.bib.equals(other.bib);
            }
            return other.bib == null || other.bib.isEmpty();
        }


		@Override
		public int hashCode() {
			int result = 527 + getClass().getName().hashCode();
			result = 31 * result + this.Da;
			result = 31 * result + (int)(this.Db ^ this.Db >>> 32);
            result = 31 * result + zzapa.hashCode(this.Dj);
            result = 31 * result + ((this.bib == null || this.bib.isEmpty()) ? 0 : this.bib.hashCode());
			return result;
		}


		@Override
		public void zza(final zzaov output) throws IOException {
			if (this.Da != 0) {
                output.zzae(1, this.Da);
            }
			if (this.Db != 0L) {
                // Db is written as field 3, and the reader matches it with tag 24 (3 times 8), so
                // both sides agree on the skipped field 2.
                output.zzb(3, this.Db);
            }
			// Null entries are skipped here and in zzy alike, so a round trip drops them.
			if (this.Dj != null && this.Dj.length > 0) {
				for (int i = 0; i < this.Dj.length; ++i) {
					final zza entry = this.Dj[i];
					if (entry != null) {
                        output.zza(4, entry);
                    }
				}
			}
            super.zza(output);
		}


		public zzc zzw(final zzaou input) throws IOException {
			while (true) {
				final int tag = input.J();
				switch (tag) {
					case 8: {
						// Only 0, 1 and 2 are kept for Da. Other values are read and discarded
						// without changing the field.
						final int value = input.N();
						switch (value) {
							case 0:
							case 1:
							case 2: {
								this.Da = value;
								continue;
							}
						}

						continue;
					}

					case 24: {
						this.Db = input.M();
						continue;
					}

					case 34: {
						// Tag 34 is field 4. New entries are appended after existing ones using
						// the same pattern as the zzd child list: a call to J() between entries,
						// but none after the last one.
						final int count = zzapf.zzc(input, 34);
						int n = (this.Dj == null) ? 0 : this.Dj.length;
						final zza[] merged = new zza[count + n];
						if (n != 0) {
                            System.arraycopy(this.Dj, 0, merged, 0, n);
                        }
						while (n < merged.length - 1) {
							input.zza(merged[n] = new zza());
							input.J();
							++n;
						}

						input.zza(merged[n] = new zza());
						this.Dj = merged;
						continue;
					}

					default: {
						if (!super.zza(input, tag)) {
							return this;
						}
						continue;
					}

					case 0: {
						return this;
					}
				}
			}
		}


		public zzc zzayq() {
			Da = 0;
			Db = 0L;
			// Dj starts as the shared zero-length array from zzayr rather than null.
			Dj = zza.zzayr();
			bib = null;
			bik = -1;
			return this;
		}

		@Override
		public zzapc zzb(final zzaou input) throws IOException {
			return zzw(input);
		}

 
		@Override
		protected int zzy() {
			int size = super.zzy();
			if (this.Da != 0) {
                size += zzaov.zzag(1, this.Da);
            }
			if (this.Db != 0L) {
                size += zzaov.zze(3, this.Db);
            }
			if (this.Dj != null && this.Dj.length > 0) {
				for (int i = 0; i < this.Dj.length; ++i) {
					final zza entry = this.Dj[i];
					if (entry != null) {
                        size += zzaov.zzc(4, entry);
                    }
				}
			}
			return size;
		}



		/**
		 * An entry with two strings, zl and type, as fields 1 and 2, and a byte array, content, as
		 * field 3. Each defaults to a fixed value and is written only when it differs from that
		 * value.
		 */
		public static final class zza extends zzaow<zza>
		{
			/**
			 * Shared zero-length default array, created once through the same double-checked
			 * pattern as zzd.Dl and published through the volatile field.
			 */
			private static volatile zza[] Dk;
			
			public String zl;
			public String type;
			public byte[] content;

			public static zza[] zzayr() {
				if (zza.Dk == null) {
					synchronized (zzapa.bij) {
						if (zza.Dk == null) {
							zza.Dk = new zza[0];
						}
					}
				}
				return zza.Dk;
			}

			public static zza zzs(final byte[] data) throws zzapb {
				// Passes a fresh entry and the bytes to zzapc.zza and returns its result. Failures
				// are reported as zzapb.
				return zzapc.zza(new zza(), data);
			}

			public zza() {
				zzays();
			}


			@Override
			public boolean equals(Object o) {
				if (o == this) {
					return true;
				}
				if (!(o instanceof zza)) {
					return false;
				}
				final zza other = (zza)o;
                if (this.zl == null) {
                    if (other.zl != null) {
                        return false;
                    }
                }
                else if (!this.zl.equals(other.zl)) {
                    return false;
                }
                if (this.type == null) {
                    if (other.type != null) {
                        return false;
                    }
                }
                else if (!this.type.equals(other.type)) {
                    return false;
                }
                // Arrays.equals compares the bytes by content and treats two null arrays as equal.
                if (!Arrays.equals(this.content, other.content)) {
                    return false;
                }
                if (this.bib != null && !this.bib.isEmpty()) {
                    return this.bib.equals(other.bib);
                }
                return other.bib == null || other.bib.isEmpty();
            }


			@Override
			public int hashCode() {
				int result = 527 + getClass().getName().hashCode();
                result = 31 * result + ((this.zl == null) ? 0 : this.zl.hashCode());
                result = 31 * result + ((this.type == null) ? 0 : this.type.hashCode());
                // Arrays.hashCode hashes the byte contents, matching the content comparison in
                // equals.
                result = 31 * result + Arrays.hashCode(this.content);
                result = 31 * result + ((this.bib == null || this.bib.isEmpty()) ? 0 : this.bib.hashCode());
				return result;
			}


			@Override
			public void zza(final zzaov output) throws IOException {
                // Both strings must be non-null here, since equals is called on them. The reset
                // and the reader are the places that assign them.
                if (!this.zl.equals("")) {
                    output.zzr(1, this.zl);
                }
                if (!this.type.equals("")) {
                    output.zzr(2, this.type);
                }
                // content is compared with zzapf.bit by contents, not by reference, so any array
                // with the same bytes as that default is left out of the output.
                if (!Arrays.equals(this.content, zzapf.bit)) {
                    output.zza(3, this.content);
                }
                super.zza(output);
			}


			public zza zzx(final zzaou input) throws IOException {
				while (true) {
					final int tag = input.J();
					switch (tag) {
						// Tags 10, 18 and 26 are fields 1, 2 and 3 with wire type 2, used here for
						// two strings and a byte array.
						case 10: {
                            this.zl = input.readString();
							continue;
						}

						case 18: {
                            this.type = input.readString();
							continue;
						}

						case 26: {
                            this.content = input.readBytes();
							continue;
						}

						default: {
							if (!super.zza(input, tag)) {
								return this;
							}
							continue;
						}

						case 0: {
							return this;
						}
					}
				}
			}


			public zza zzays() {
				zl = "";
				type = "";
				content = zzapf.bit;
				bib = null;
				bik = -1;
				return this;
			}


			@Override
			public zzapc zzb(final zzaou input) throws IOException {
				return zzx(input);
			}


			@Override
			protected int zzy() {
				int size = super.zzy();
				// Sizes each field under the same test that zza uses before writing it.
				if (!this.zl.equals("")) {
                    size += zzaov.zzs(1, this.zl);
                }
				if (!this.type.equals("")) {
                    size += zzaov.zzs(2, this.type);
                }
				if (!Arrays.equals(this.content, zzapf.bit)) {
                    size += zzaov.zzb(3, this.content);
                }
				return size;
			}
		}
	}

	

	/**
	 * Holds Da, accepted in the range 0 to 6; two doubles, DL and DM, as fields 2 and 3; the long
	 * Db as field 4; and a repeated enum-like array DN, accepting 0 to 4, as field 5, read in both
	 * one-per-tag and packed form.
	 */
	static final class zzj extends zzaow<zzj>
	{
		public int Da;
		public double DL;
		public double DM;
		public long Db;
		public int[] DN;

		public zzj() {
			zzaza();
		}

		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof zzj)) {
				return false;
			}
			final zzj other = (zzj)o;
            if (this.Da != other.Da) {
                return false;
            }
            // Doubles are compared by bit pattern, so NaN matches NaN, while 0.0 and -0.0 are
            // unequal.
            if (Double.doubleToLongBits(this.DL) != Double.doubleToLongBits(other.DL)) {
                return false;
            }
            if (Double.doubleToLongBits(this.DM) != Double.doubleToLongBits(other.DM)) {
                return false;
            }
            if (this.Db != other.Db) {
                return false;
            }
            if (!zzapa.equals(this.DN, other.DN)) {
                return false;
            }
            if (this.bib != null && !this.bib.isEmpty()) {
                return this.bib.equals(other.bib);
            }
            return other.bib == null || other.bib.isEmpty();
        }

		@Override
		public int hashCode() {
			int result = 527 + getClass().getName().hashCode();
			result = 31 * result + this.Da;
			// Each double's 64 bits are folded to 32 bits the same way as a long field, keeping
			// the hash consistent with bitwise equality.
			final long doubleToLongBits = Double.doubleToLongBits(this.DL);
			result = 31 * result + (int)(doubleToLongBits ^ doubleToLongBits >>> 32);
			final long doubleToLongBits2 = Double.doubleToLongBits(this.DM);
			result = 31 * result + (int)(doubleToLongBits2 ^ doubleToLongBits2 >>> 32);
			result = 31 * result + (int)(this.Db ^ this.Db >>> 32);
            result = 31 * result + zzapa.hashCode(this.DN);
            result = 31 * result + ((this.bib == null || this.bib.isEmpty()) ? 0 : this.bib.hashCode());
			return result;
		}


		@Override
		public void zza(final zzaov output) throws IOException {
			if (this.Da != 0) {
                output.zzae(1, this.Da);
            }
			// Because the test compares bits, -0.0 is written, while 0.0 is left out.
			if (Double.doubleToLongBits(this.DL) != Double.doubleToLongBits(0.0)) {
                output.zza(2, this.DL);
            }
			if (Double.doubleToLongBits(this.DM) != Double.doubleToLongBits(0.0)) {
                output.zza(3, this.DM);
            }
			if (this.Db != 0L) {
                output.zzb(4, this.Db);
            }
			if (this.DN != null && this.DN.length > 0) {
				for (int i = 0; i < this.DN.length; ++i) {
                    output.zzae(5, this.DN[i]);
				}
			}
            super.zza(output);
		}


		public zzj zzae(final zzaou input) throws IOException {
			while (true) {
				final int tag = input.J();
				switch (tag) {
					case 8: {
						final int value = input.N();
						switch (value) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6: {
								this.Da = value;
								continue;
							}
						}

						continue;
					}

					// Tag 17 is field 2 with wire type 1, the 64-bit fixed type, and tag 25 is
					// field 3 of the same type. Both are read with readDouble.
					case 17: {
						this.DL = input.readDouble();
						continue;
					}

					case 25: {
						this.DM = input.readDouble();
						continue;
					}

					case 32: {
						this.Db = input.M();
						continue;
					}

					case 40: {
						// One-per-tag form of field 5. Values outside 0 to 4 are dropped. Incoming
						// values 4, 5 and 0 keep [4, 0], which is appended to DN.
						final int count = zzapf.zzc(input, 40);
						final int[] values = new int[count];
						int k = 0;
						int n = 0;
						while (k < count) {
							if (k != 0) { 
								input.J();
							}
							final int value = input.N();
							switch (value) {
								case 0:
								case 1:
								case 2:
								case 3:
								case 4: {
									values[n++] = value;
									break;
								}
							}
							++k;
						}
						if (n != 0) {
							int existing = (this.DN == null) ? 0 : this.DN.length;
							// The buffer is reused only when DN is empty and every incoming value
							// was accepted, so no partly filled array is ever assigned.
							if (existing == 0 && n == values.length) {
								this.DN = values;
								continue;
							}
							final int[] merged = new int[existing + n];
							if (existing != 0) {
                                System.arraycopy(this.DN, 0, merged, 0, existing);
                            }
                            System.arraycopy(values, 0, merged, existing, n);
							this.DN = merged;
							continue;
						}
						else {
							continue;
						}
					}

					case 42: {
						// Packed form of field 5 (42 is 5 times 8 plus 2). It counts accepted
						// values first so merged can be sized exactly, then reads them again from
						// the saved position.
						final int length = input.S();
						final int oldLimit = input.zzaei(length);
						// Packed values: count the accepted ones, then rewind and read them.
						int accepted = 0;
						final int position = input.getPosition();
						while (input.X() > 0) {
							switch (input.N()) {
								case 0:
								case 1:
								case 2:
								case 3:
								case 4: {
									++accepted;
									break;
								}
							}
						}

						if (accepted != 0) {
							input.zzaek(position);
							int existing = (this.DN == null) ? 0 : this.DN.length;
							final int[] merged = new int[existing + accepted];
							if (existing != 0) {
                                System.arraycopy(this.DN, 0, merged, 0, existing);
                            }
							while (input.X() > 0) {
								final int value = input.N();
								switch (value) {
									case 0:
									case 1:
									case 2:
									case 3:
									case 4: {
										merged[existing++] = value;
										break;
									}
								}
							}
							
							this.DN = merged;
						}
						
						// zzaej gets back the value saved from zzaei, on both the accepted and the
						// empty path.
						input.zzaej(oldLimit);
						continue;
					}

					default: {
						if (!super.zza(input, tag)) {
							return this;
						}
						continue;
					}

					case 0: {
						return this;
					}
				}
			}
		}


		public zzj zzaza() {
			Da = 0;
			DL = 0.0;
			DM = 0.0;
			Db = 0L;
			// DN starts as zzapf.bim. The reader always replaces the array instead of storing into
			// it.
			DN = zzapf.bim;
			bib = null;
			bik = -1;
			return this;
		}


		@Override
		public zzapc zzb(final zzaou input) throws IOException {
			return zzae(input);
		}


		@Override
		protected int zzy() {
			int size = super.zzy();
			if (this.Da != 0) {
                size += zzaov.zzag(1, this.Da);
            }
			if (Double.doubleToLongBits(this.DL) != Double.doubleToLongBits(0.0)) {
                size += zzaov.zzb(2, this.DL);
            }
			if (Double.doubleToLongBits(this.DM) != Double.doubleToLongBits(0.0)) {
                size += zzaov.zzb(3, this.DM);
            }
			if (this.Db != 0L) {
                size += zzaov.zze(4, this.Db);
            }
			// One tag byte per element, since tag 40 is below 128, plus each element's varint size
			// from zzaeo, matching the per-element writes in zza.
			if (this.DN != null && this.DN.length > 0) {
				int dataSize = 0;
				for (int i = 0; i < this.DN.length; ++i) {
					dataSize += zzaov.zzaeo(this.DN[i]);
				}
				size += dataSize;
				size += 1 * this.DN.length;
			}
			return size;
		}
	}
	
	
	
	/**
	 * Holds three fields: Da, accepted in the range 0 to 3, as field 1; the long Db as field 2;
	 * and DH, accepted in the range 0 to 2, as field 3.
	 */
	static final class zzh extends zzaow<zzh>
	{
		public int Da;
		public long Db;
		public int DH;

		public zzh() {
			zzayy();
		}

		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof zzh)) {
				return false;
			}
			final zzh other = (zzh)o;
            if (this.Da != other.Da) {
                return false;
            }
            if (this.Db != other.Db) {
                return false;
            }
            if (this.DH != other.DH) {
                return false;
            }
            if (this.bib != null && !this.bib.isEmpty()) {
                return this.bib.equals(other.bib);
            }
            return other.bib == null || other.bib.isEmpty();
        }


		@Override
		public int hashCode() {
			// Seeds with the class name and mixes in the fields in the same order that equals
			// checks them.
			int result = 527 + getClass().getName().hashCode();
			result = 31 * result + this.Da;
			result = 31 * result + (int)(this.Db ^ this.Db >>> 32);
			result = 31 * result + this.DH;
            result = 31 * result + ((this.bib == null || this.bib.isEmpty()) ? 0 : this.bib.hashCode());
			return result;
		}


		@Override
		public void zza(final zzaov output) throws IOException {
			if (this.Da != 0) {
                output.zzae(1, this.Da);
            }
			if (this.Db != 0L) {
                output.zzb(2, this.Db);
            }
			if (this.DH != 0) {
                output.zzae(3, this.DH);
            }
            super.zza(output);
		}


		public zzh zzac(final zzaou input) throws IOException {
			while (true) {
				final int tag = input.J();
				switch (tag) {
					case 8: {
						// Da keeps only 0 to 3. For example, a value of 4 is consumed and ignored.
						final int value = input.N();
						switch (value) {
							case 0:
							case 1:
							case 2:
							case 3: {
								this.Da = value;
								continue;
							}
						}

						continue;
					}

					case 16: {
						this.Db = input.M();
						continue;
					}

					case 24: {
						// DH has its own narrower range of 0 to 2. A value of 3 is consumed and
						// dropped, and DH keeps its previous value.
						final int value = input.N();
						switch (value) {
							case 0:
							case 1:
							case 2: {
								this.DH = value;
								continue;
							}
						}

						continue;
					}

					default: {
						if (!super.zza(input, tag)) {
							return this;
						}
						continue;
					}

					case 0: {
						return this;
					}
				}
			}
		}

		public zzh zzayy() {
			Da = 0;
			Db = 0L;
			DH = 0;
			bib = null;
			bik = -1;
			return this;
		}


		@Override
		public zzapc zzb(final zzaou input) throws IOException {
			return zzac(input);
		}

 
		@Override
		protected int zzy() {
			// Each term matches one conditional write in zza, so the size agrees with the output.
			int size = super.zzy();
			if (this.Da != 0) {
                size += zzaov.zzag(1, this.Da);
            }
			if (this.Db != 0L) {
                size += zzaov.zze(2, this.Db);
            }
			if (this.DH != 0) {
                size += zzaov.zzag(3, this.DH);
            }
			return size;
		}
	}
	
	
	
	/**
	 * Holds Da, accepted in the range 0 to 18, as field 1; the long Db as field 2; and six
	 * enum-like fields, Dd through Di, as fields 3 to 8, each accepted only in the range 0 to 2.
	 */
	static final class zzb extends zzaow<zzb>
	{
		public int Da;
		public long Db;
		public int Dd;
		public int De;
		public int Df;
		public int Dg;
		public int Dh;
		public int Di;

		public zzb() {
			zzayp();
		}


		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof zzb)) {
				return false;
			}
			final zzb other = (zzb)o;
            if (this.Da != other.Da) {
                return false;
            }
            if (this.Db != other.Db) {
                return false;
            }
            if (this.Dd != other.Dd) {
                return false;
            }
            if (this.De != other.De) {
                return false;
            }
            if (this.Df != other.Df) {
                return false;
            }
            if (this.Dg != other.Dg) {
                return false;
            }
            if (this.Dh != other.Dh) {
                return false;
            }
            if (this.Di != other.Di) {
                return false;
            }
            if (this.bib != null && !this.bib.isEmpty()) {
                return this.bib.equals(other.bib);
            }
            return other.bib == null || other.bib.isEmpty();
        }


		@Override
		public int hashCode() {
			// The fields are mixed in the same order as in equals, with the long Db folded to 32
			// bits first.
			int result = 527 + getClass().getName().hashCode();
			result = 31 * result + this.Da;
			result = 31 * result + (int)(this.Db ^ this.Db >>> 32);
			result = 31 * result + this.Dd;
			result = 31 * result + this.De;
			result = 31 * result + this.Df;
			result = 31 * result + this.Dg;
			result = 31 * result + this.Dh;
			result = 31 * result + this.Di;
            result = 31 * result + ((this.bib == null || this.bib.isEmpty()) ? 0 : this.bib.hashCode());
			return result;
		}


		@Override
		public void zza(final zzaov output) throws IOException {
			if (this.Da != 0) {
                output.zzae(1, this.Da);
            }
			if (this.Db != 0L) {
                output.zzb(2, this.Db);
            }
			if (this.Dd != 0) {
                output.zzae(3, this.Dd);
            }
			if (this.De != 0) {
                output.zzae(4, this.De);
            }
			if (this.Df != 0) {
                output.zzae(5, this.Df);
            }
			if (this.Dg != 0) {
                output.zzae(6, this.Dg);
            }
			if (this.Dh != 0) {
                output.zzae(7, this.Dh);
            }
			if (this.Di != 0) {
                output.zzae(8, this.Di);
            }
            super.zza(output);
		}


		public zzb zzv(final zzaou input) throws IOException {
			while (true) {
				final int tag = input.J();
				switch (tag) {
					case 8: {
						// Da accepts 0 to 18. A value such as 19 is consumed and ignored.
						final int value = input.N();
						switch (value) {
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
							case 18: {
								this.Da = value;
								continue;
							}
						}

						continue;
					}

					case 16: {
						this.Db = input.M();
						continue;
					}

					// Tags 24 through 64 are fields 3 to 8. Each has the same 0 to 2 filter, so a
					// 3 read for any of them leaves that field unchanged.
					case 24: {
						final int value = input.N();
						switch (value) {
							case 0:
							case 1:
							case 2: {
								this.Dd = value;
								continue;
							}
						}

						continue;
					}

					case 32: {
						final int value = input.N();
						switch (value) {
							case 0:
							case 1:
							case 2: {
								this.De = value;
								continue;
							}
						}

						continue;
					}

					case 40: {
						final int value = input.N();
						switch (value) {
							case 0:
							case 1:
							case 2: {
								this.Df = value;
								continue;
							}
						}

						continue;
					}

					case 48: {
						final int value = input.N();
						switch (value) {
							case 0:
							case 1:
							case 2: {
								this.Dg = value;
								continue;
							}
						}

						continue;
					}

					case 56: {
						final int value = input.N();
						switch (value) {
							case 0:
							case 1:
							case 2: {
								this.Dh = value;
								continue;
							}
						}

						continue;
					}

					case 64: {
						final int value = input.N();
						switch (value) {
							case 0:
							case 1:
							case 2: {
								this.Di = value;
								continue;
							}
						}

						continue;
					}

					default: {
						if (!super.zza(input, tag)) {
							return this;
						}
						continue;
					}

					case 0: {
						return this;
					}
				}
			}
		}


		/**
		 * Every field returns to zero, which is also the value zza treats as absent.
		 */
		public zzb zzayp() {
			Da = 0;
			Db = 0L;
			Dd = 0;
			De = 0;
			Df = 0;
			Dg = 0;
			Dh = 0;
			Di = 0;
			bib = null;
			bik = -1;
			return this;
		}


		@Override
		public zzapc zzb(final zzaou input) throws IOException {
			return zzv(input);
		}


		@Override
		protected int zzy() {
			// Sizes only the fields that zza writes, under the same non-zero tests.
			int size = super.zzy();
			if (this.Da != 0) {
                size += zzaov.zzag(1, this.Da);
            }
			if (this.Db != 0L) {
                size += zzaov.zze(2, this.Db);
            }
			if (this.Dd != 0) {
                size += zzaov.zzag(3, this.Dd);
            }
			if (this.De != 0) {
                size += zzaov.zzag(4, this.De);
            }
			if (this.Df != 0) {
                size += zzaov.zzag(5, this.Df);
            }
			if (this.Dg != 0) {
                size += zzaov.zzag(6, this.Dg);
            }
			if (this.Dh != 0) {
                size += zzaov.zzag(7, this.Dh);
            }
			if (this.Di != 0) {
                size += zzaov.zzag(8, this.Di);
            }
			return size;
		}
	}

	

	/**
	 * Holds three fields: Da, accepted in the range 0 to 3, as field 1; the long Db as field 2;
	 * and DO, accepted in the range 0 to 2, as field 3.
	 */
	static final class zzk extends zzaow<zzk>
	{
		public int Da;
		public long Db;
		public int DO;

		public zzk() {
			zzazb();
		}


		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof zzk)) {
				return false;
			}
			final zzk other = (zzk)o;
            if (this.Da != other.Da) {
                return false;
            }
            if (this.Db != other.Db) {
                return false;
            }
            if (this.DO != other.DO) {
                return false;
            }
            if (this.bib != null && !this.bib.isEmpty()) {
                return this.bib.equals(other.bib);
            }
            return other.bib == null || other.bib.isEmpty();
        }


		@Override
		public int hashCode() {
			// The hash follows equals field by field, so equal objects hash alike.
			int result = 527 + getClass().getName().hashCode();
			result = 31 * result + this.Da;
			result = 31 * result + (int)(this.Db ^ this.Db >>> 32);
			result = 31 * result + this.DO;
            result = 31 * result + ((this.bib == null || this.bib.isEmpty()) ? 0 : this.bib.hashCode());
			return result;
		}


		@Override
		public void zza(final zzaov output) throws IOException {
			if (this.Da != 0) {
                output.zzae(1, this.Da);
            }
			if (this.Db != 0L) {
                output.zzb(2, this.Db);
            }
			if (this.DO != 0) {
                output.zzae(3, this.DO);
            }
            super.zza(output);
		}


		public zzk zzaf(final zzaou input) throws IOException {
			while (true) {
				final int tag = input.J();
				switch (tag) {
					case 8: {
						// Values outside 0 to 3 are read and discarded, and Da keeps its earlier
						// value.
						final int value = input.N();
						switch (value) {
							case 0:
							case 1:
							case 2:
							case 3: {
								this.Da = value;
								continue;
							}
						}

						continue;
					}

					case 16: {
						this.Db = input.M();
						continue;
					}

					case 24: {
						// DO keeps only 0, 1 or 2. For example, a 5 here is consumed without
						// effect.
						final int value = input.N();
						switch (value) {
							case 0:
							case 1:
							case 2: {
								this.DO = value;
								continue;
							}
						}

						continue;
					}

					default: {
						if (!super.zza(input, tag)) {
							return this;
						}
						continue;
					}

					case 0: {
						return this;
					}
				}
			}
		}


		public zzk zzazb() {
			Da = 0;
			Db = 0L;
			DO = 0;
			bib = null;
			bik = -1;
			return this;
		}


		@Override
		public zzapc zzb(final zzaou input) throws IOException {
			return zzaf(input);
		}


		@Override
		protected int zzy() {
			// Each size term is guarded by the same test as its write in zza.
			int size = super.zzy();
			if (this.Da != 0) {
                size += zzaov.zzag(1, this.Da);
            }
			if (this.Db != 0L) {
                size += zzaov.zze(2, this.Db);
            }
			if (this.DO != 0) {
                size += zzaov.zzag(3, this.DO);
            }
			return size;
		}
	}
	
	

	/**
	 * Holds Da, accepted in the range 0 to 3, as field 1; the long Db as field 2; and a repeated
	 * int array Dc as field 3. Dc accepts -1000 and 0 through 15, in both one-per-tag and packed
	 * form.
	 */
	static final class zza extends zzaow<zza>
	{
		public int Da;
		public long Db;
		public int[] Dc;

		public zza() {
			zzayo();
		}

		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof zza)) {
				return false;
			}
			final zza other = (zza)o;
            if (this.Da != other.Da) {
                return false;
            }
            if (this.Db != other.Db) {
                return false;
            }
            if (!zzapa.equals(this.Dc, other.Dc)) {
                return false;
            }
            if (this.bib != null && !this.bib.isEmpty()) {
                return this.bib.equals(other.bib);
            }
            return other.bib == null || other.bib.isEmpty();
        }



		@Override
		public int hashCode() {
			int result = 527 + getClass().getName().hashCode();
			result = 31 * result + this.Da;
			result = 31 * result + (int)(this.Db ^ this.Db >>> 32);
            result = 31 * result + zzapa.hashCode(this.Dc);
            result = 31 * result + ((this.bib == null || this.bib.isEmpty()) ? 0 : this.bib.hashCode());
			return result;
		}


		@Override
		public void zza(final zzaov output) throws IOException {
			if (this.Da != 0) {
                output.zzae(1, this.Da);
            }
			if (this.Db != 0L) {
                output.zzb(2, this.Db);
            }
			if (this.Dc != null && this.Dc.length > 0) {
				for (int i = 0; i < this.Dc.length; ++i) {
                    output.zzae(3, this.Dc[i]);
				}
			}
            super.zza(output);
		}


		public zza zzu(final zzaou input) throws IOException {
			while (true) {
				final int tag = input.J();
				switch (tag) {
					case 8: {
						final int value = input.N();
						switch (value) {
							case 0:
							case 1:
							case 2:
							case 3: {
								this.Da = value;
								continue;
							}
						}

						continue;
					}

					case 16: {
						this.Db = input.M();
						continue;
					}

					case 24: {
						// One-per-tag form of field 3. values holds only accepted entries, and n
						// counts them.
						final int count = zzapf.zzc(input, 24);
						final int[] values = new int[count];
						int k = 0;
						int n = 0;
						while (k < count) {
							if (k != 0) { 
								input.J();
							}
							final int value = input.N();
							switch (value) {
								// -1000 is accepted alongside 0 to 15. Any other value, such as -1
								// or 16, is dropped. Incoming values 16, -1000 and 3 keep [-1000,
								// 3].
								case -1000:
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
								case 15: {
									values[n++] = value;
									break;
								}
							}
							++k;
						}
						if (n != 0) {
							int existing = (this.Dc == null) ? 0 : this.Dc.length;
							// The buffer is used directly only when Dc was empty and nothing was
							// dropped. Otherwise the accepted entries are copied after the
							// existing ones.
							if (existing == 0 && n == values.length) {
								this.Dc = values;
								continue;
							}
							final int[] merged = new int[existing + n];
							if (existing != 0) {
                                System.arraycopy(this.Dc, 0, merged, 0, existing);
                            }
                            System.arraycopy(values, 0, merged, existing, n);
							this.Dc = merged;
							continue;
						}
						else {
							continue;
						}
					}

					case 26: {
						// Packed form of field 3. It counts accepted values so that merged is
						// exactly the existing length plus that count, then rewinds to the saved
						// position and fills the array with the same filter.
						final int length = input.S();
						final int oldLimit = input.zzaei(length);
						// Packed values: count the accepted ones, then rewind and read them.
						int accepted = 0;
						final int position = input.getPosition();
						while (input.X() > 0) {
							switch (input.N()) {
								case -1000:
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
								case 15: {
									++accepted;
									break;
								}
							}
						}

						if (accepted != 0) {
							input.zzaek(position);
							int existing = (this.Dc == null) ? 0 : this.Dc.length;
							final int[] merged = new int[existing + accepted];
							if (existing != 0) {
                                System.arraycopy(this.Dc, 0, merged, 0, existing);
                            }
							while (input.X() > 0) {
								final int value = input.N();
								switch (value) {
									case -1000:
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
									case 15: {
										merged[existing++] = value;
										break;
									}
								}
							}
							
							this.Dc = merged;
						}
						
						// zzaej receives the value saved from zzaei, on both paths.
						input.zzaej(oldLimit);
						continue;
					}

					default: {
						if (!super.zza(input, tag)) {
							return this;
						}
						continue;
					}

					case 0: {
						return this;
					}
				}
			}
		}


		public zza zzayo() {
			Da = 0;
			Db = 0L;
			// Dc starts as zzapf.bim. The reader always assigns a new array or its own buffer,
			// never storing into this one.
			Dc = zzapf.bim;
			bib = null;
			bik = -1;
			return this;
		}


		@Override
		public zzapc zzb(final zzaou input) throws IOException {
			return zzu(input);
		}


		@Override
		protected int zzy() {
			int size = super.zzy();
			if (this.Da != 0) {
                size += zzaov.zzag(1, this.Da);
            }
			if (this.Db != 0L) {
                size += zzaov.zze(2, this.Db);
            }
			// Each element costs its varint size from zzaeo plus a one-byte tag. Tag 24 is below
			// 128, so it fits in one byte.
			if (this.Dc != null && this.Dc.length > 0) {
				int dataSize = 0;
				for (int i = 0; i < this.Dc.length; ++i) {
					dataSize += zzaov.zzaeo(this.Dc[i]);
				}
                size += dataSize;
                size += 1 * this.Dc.length;
			}
			return size;
		}
	}
	
	

	/**
	 * Holds Da, accepted in the range 0 to 4; the long Db; an int array DI with no value filter as
	 * field 3; a string array DJ as field 4; the long DE as field 5; and a string array DK as
	 * field 6.
	 */
	static final class zzi extends zzaow<zzi>
	{
		public int Da;
		public long Db;
		public int[] DI;
		public String[] DJ;
		public long DE;
		public String[] DK;

		public zzi() {
			zzayz();
		}


		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof zzi)) {
				return false;
			}
			final zzi other = (zzi)o;
            if (this.Da != other.Da) {
                return false;
            }
            if (this.Db != other.Db) {
                return false;
            }
            // The array fields are compared by content through zzapa.equals, and the long DE is
            // compared directly.
            if (!zzapa.equals(this.DI, other.DI)) {
                return false;
            }
            if (!zzapa.equals(this.DJ, other.DJ)) {
                return false;
            }
            if (this.DE != other.DE) {
                return false;
            }
            if (!zzapa.equals(this.DK, other.DK)) {
                return false;
            }
            if (this.bib != null && !this.bib.isEmpty()) {
                return this.bib.equals(other.bib);
            }
            return other.bib == null || other.bib.isEmpty();
        }


		@Override
		public int hashCode() {
			int result = 527 + getClass().getName().hashCode();
			result = 31 * result + this.Da;
			// Both long fields are folded to 32 bits, and the arrays are hashed through
			// zzapa.hashCode to match zzapa.equals.
			result = 31 * result + (int)(this.Db ^ this.Db >>> 32);
            result = 31 * result + zzapa.hashCode(this.DI);
            result = 31 * result + zzapa.hashCode(this.DJ);
			result = 31 * result + (int)(this.DE ^ this.DE >>> 32);
            result = 31 * result + zzapa.hashCode(this.DK);
            result = 31 * result + ((this.bib == null || this.bib.isEmpty()) ? 0 : this.bib.hashCode());
			return result;
		}


		@Override
		public void zza(final zzaov output) throws IOException {
			if (this.Da != 0) {
                output.zzae(1, this.Da);
            }
			if (this.Db != 0L) {
                output.zzb(2, this.Db);
            }
			// Every DI element is written as its own field-3 entry.
			if (this.DI != null && this.DI.length > 0) {
				for (int i = 0; i < this.DI.length; ++i) {
                    output.zzae(3, this.DI[i]);
				}
			}
			if (this.DJ != null && this.DJ.length > 0) {
				for (int j = 0; j < this.DJ.length; ++j) {
					final String value = this.DJ[j];
					// Null strings are skipped here and in zzy, so a DJ of ["a", null] writes one
					// entry and reads back as ["a"].
					if (value != null) {
                        output.zzr(4, value);
                    }
				}
			}
			if (this.DE != 0L) {
                output.zzb(5, this.DE);
            }
			if (this.DK != null && this.DK.length > 0) {
				for (int k = 0; k < this.DK.length; ++k) {
					final String value = this.DK[k];
					if (value != null) {
                        output.zzr(6, value);
                    }
				}
			}
            super.zza(output);
		}

		public zzi zzad(final zzaou input) throws IOException {
			while (true) {
				final int tag = input.J();
				switch (tag) {
					case 8: {
						// Da keeps only 0 to 4. Other values are read and discarded.
						final int value = input.N();
						switch (value) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4: {
								this.Da = value;
								continue;
							}
						}
						

						continue;
					}

					case 16: {
						this.Db = input.M();
						continue;
					}

					case 24: {
						// DI has no value filter, so the merged array is sized as existing plus
						// the count. With 1 existing value and a count of 2, merged has length 3.
						final int count = zzapf.zzc(input, 24);
						int n = (this.DI == null) ? 0 : this.DI.length;
						final int[] merged = new int[count + n];
						if (n != 0) {
                            System.arraycopy(this.DI, 0, merged, 0, n);
                        }
						while (n < merged.length - 1) {
							// The last value is read without a following call to J(), so the outer
							// loop makes the next call.
							merged[n] = input.N();
							input.J();
							++n;
						}
						merged[n] = input.N();
						this.DI = merged;
						continue;
					}

					case 26: {
						// Packed form of field 3. Since nothing is filtered, the first pass counts
						// every value, and after the rewind the second pass fills every new slot.
						final int length = input.S();
						final int oldLimit = input.zzaei(length);
						// Packed values: count them, then rewind and read them.
						int count = 0;
						final int position = input.getPosition();
						while (input.X() > 0) {
                            input.N();
							++count;
						}
						input.zzaek(position);
						int existing = (this.DI == null) ? 0 : this.DI.length;
						final int[] merged = new int[count + existing];
						if (existing != 0) {
                            System.arraycopy(this.DI, 0, merged, 0, existing);
                        }
						while (existing < merged.length) {
							merged[existing] = input.N();
							++existing;
						}
						this.DI = merged;
						// zzaej is handed the saved value after the array is filled and before the
						// next tag is read.
						input.zzaej(oldLimit);
						continue;
					}

					case 34: {
						// Tag 34 is field 4, the repeated DJ strings. New strings are appended
						// after existing ones, with a call to J() between them but none after the
						// last.
						final int count = zzapf.zzc(input, 34);
						int n = (this.DJ == null) ? 0 : this.DJ.length;
						final String[] merged = new String[count + n];
						if (n != 0) {
                            System.arraycopy(this.DJ, 0, merged, 0, n);
                        }
						while (n < merged.length - 1) {
							merged[n] = input.readString();
							input.J();
							++n;
						}
						merged[n] = input.readString();
						this.DJ = merged;
						continue;
					}

					// Tag 40 is field 5. A later occurrence replaces DE rather than accumulating.
					case 40: {
						this.DE = input.M();
						continue;
					}

					case 50: {
						// Tag 50 is field 6, the repeated DK strings, appended in the same way as
						// DJ.
						final int count = zzapf.zzc(input, 50);
						int n = (this.DK == null) ? 0 : this.DK.length;
						final String[] merged = new String[count + n];
						if (n != 0) {
                            System.arraycopy(this.DK, 0, merged, 0, n);
                        }
						while (n < merged.length - 1) {
							merged[n] = input.readString();
							input.J();
							++n;
						}
						merged[n] = input.readString();
						this.DK = merged;
						continue;
					}

					default: {
						if (!super.zza(input, tag)) {
							return this;
						}
						continue;
					}

					case 0: {
						return this;
					}
				}
			}
		}

		public zzi zzayz() {
			Da = 0;
			Db = 0L;
			DI = zzapf.bim;
			// DJ and DK start as zzapf.bir, and DI as zzapf.bim. The reader always builds new
			// arrays rather than filling these.
			DJ = zzapf.bir;
			DE = 0L;
			DK = zzapf.bir;
			bib = null;
			bik = -1;
			return this;
		}

		@Override
		public zzapc zzb(final zzaou input) throws IOException {
			return zzad(input);
		}


		@Override
		protected int zzy() {
			int size = super.zzy();
			if (this.Da != 0) {
                size += zzaov.zzag(1, this.Da);
            }
			if (this.Db != 0L) {
                size += zzaov.zze(2, this.Db);
            }
			if (this.DI != null && this.DI.length > 0) {
				int dataSize = 0;
				for (int i = 0; i < this.DI.length; ++i) {
					dataSize += zzaov.zzaeo(this.DI[i]);
				}
                size += dataSize;
                size += 1 * this.DI.length;
			}
			// Counts one tag byte for each non-null string plus zztg of each such string. Skipping
			// nulls matches zza, which writes nothing for a null entry.
			if (this.DJ != null && this.DJ.length > 0) {
				int dataSize = 0;
				int nonNull = 0;
				for (int j = 0; j < this.DJ.length; ++j) {
					final String value = this.DJ[j];
					if (value != null) {
						++nonNull;
						dataSize += zzaov.zztg(value);
					}
				}
                size += dataSize;
                size += 1 * nonNull;
			}
			if (this.DE != 0L) {
                size += zzaov.zze(5, this.DE);
            }
			if (this.DK != null && this.DK.length > 0) {
				int dataSize = 0;
				int nonNull = 0;
				for (int k = 0; k < this.DK.length; ++k) {
					final String value = this.DK[k];
					if (value != null) {
						++nonNull;
						dataSize += zzaov.zztg(value);
					}
				}
                size += dataSize;
                size += 1 * nonNull;
			}
			return size;
		}
	}

	

	/**
	 * Holds eight fields: Da, accepted in the range 0 to 3; Dz, accepted as 0 or 1; the long Db;
	 * the ints DA and DB with no filter; the doubles DC and DD; and the long DE. They are written
	 * as fields 1 to 8 in that order.
	 */
	static final class zzf extends zzaow<zzf>
	{
		public int Da;
		public int Dz;
		public long Db;
		public int DA;
		public int DB;
		public double DC;
		public double DD;
		public long DE;

		public zzf() {
			zzayw();
		}



		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof zzf)) {
				return false;
			}
			final zzf other = (zzf)o;
            if (this.Da != other.Da) {
                return false;
            }
            if (this.Dz != other.Dz) {
                return false;
            }
            if (this.Db != other.Db) {
                return false;
            }
            if (this.DA != other.DA) {
                return false;
            }
            if (this.DB != other.DB) {
                return false;
            }
            // Both doubles are compared by bit pattern, so -0.0 differs from 0.0 and identical NaN
            // bits match.
            if (Double.doubleToLongBits(this.DC) != Double.doubleToLongBits(other.DC)) {
                return false;
            }
            if (Double.doubleToLongBits(this.DD) != Double.doubleToLongBits(other.DD)) {
                return false;
            }
            if (this.DE != other.DE) {
                return false;
            }
            if (this.bib != null && !this.bib.isEmpty()) {
                return this.bib.equals(other.bib);
            }
            return other.bib == null || other.bib.isEmpty();
        }

		@Override
		public int hashCode() {
			int result = 527 + getClass().getName().hashCode();
			result = 31 * result + this.Da;
			result = 31 * result + this.Dz;
			result = 31 * result + (int)(this.Db ^ this.Db >>> 32);
			result = 31 * result + this.DA;
			result = 31 * result + this.DB;
			// Each double's bits are folded to 32 bits, in step with the bitwise comparison in
			// equals.
			final long doubleToLongBits = Double.doubleToLongBits(this.DC);
			result = 31 * result + (int)(doubleToLongBits ^ doubleToLongBits >>> 32);
			final long doubleToLongBits2 = Double.doubleToLongBits(this.DD);
			result = 31 * result + (int)(doubleToLongBits2 ^ doubleToLongBits2 >>> 32);
			result = 31 * result + (int)(this.DE ^ this.DE >>> 32);
            result = 31 * result + ((this.bib == null || this.bib.isEmpty()) ? 0 : this.bib.hashCode());
			return result;
		}

		@Override
		public void zza(final zzaov output) throws IOException {
			if (this.Da != 0) {
                output.zzae(1, this.Da);
            }
			if (this.Dz != 0) {
                output.zzae(2, this.Dz);
            }
			if (this.Db != 0L) {
                output.zzb(3, this.Db);
            }
			if (this.DA != 0) {
                output.zzae(4, this.DA);
            }
			if (this.DB != 0) {
                output.zzae(5, this.DB);
            }
			// A bit-pattern test, so a DC of -0.0 is written while a DC of 0.0 is not. The same
			// applies to DD below.
			if (Double.doubleToLongBits(this.DC) != Double.doubleToLongBits(0.0)) {
                output.zza(6, this.DC);
            }
			if (Double.doubleToLongBits(this.DD) != Double.doubleToLongBits(0.0)) {
                output.zza(7, this.DD);
            }
			if (this.DE != 0L) {
                output.zzb(8, this.DE);
            }
            super.zza(output);
		}

		
		public zzf zzaa(final zzaou input) throws IOException {
			while (true) {
				final int tag = input.J();
				switch (tag) {
					case 8: {
						final int value = input.N();
						switch (value) {
							case 0:
							case 1:
							case 2:
							case 3: {
								this.Da = value;
								continue;
							}
						}

						continue;
					}

					case 16: {
						// Dz accepts only 0 and 1. A value of 2 is consumed and Dz is left
						// unchanged.
						final int value = input.N();
						switch (value) {
							case 0:
							case 1: {
								this.Dz = value;
								continue;
							}
						}

						continue;
					}

					case 24: {
						this.Db = input.M();
						continue;
					}

					case 32: {
						// DA and DB are stored as read, with no accepted-value list.
						this.DA = input.N();
						continue;
					}

					case 40: {
						this.DB = input.N();
						continue;
					}

					// Tags 49 and 57 are fields 6 and 7 with wire type 1, the 64-bit fixed type,
					// read with readDouble.
					case 49: {
						this.DC = input.readDouble();
						continue;
					}

					case 57: {
						this.DD = input.readDouble();
						continue;
					}

					// Tag 64 is field 8, DE. A repeated tag replaces the earlier value.
					case 64: {
						this.DE = input.M();
						continue;
					}

					default: {
						if (!super.zza(input, tag)) {
							return this;
						}
						continue;
					}

					case 0: {
						return this;
					}
				}
			}
		}


		public zzf zzayw() {
			Da = 0;
			Dz = 0;
			Db = 0L;
			DA = 0;
			DB = 0;
			DC = 0.0;
			DD = 0.0;
			DE = 0L;
			bib = null;
			bik = -1;
			return this;
		}

 
		@Override
		public zzapc zzb(final zzaou input) throws IOException {
			return zzaa(input);
		}


		@Override
		protected int zzy() {
			// Sizes each field under the same test its write uses in zza, with doubles checked by
			// bits, so -0.0 is counted.
			int size = super.zzy();
			if (this.Da != 0) {
                size += zzaov.zzag(1, this.Da);
            }
			if (this.Dz != 0) {
                size += zzaov.zzag(2, this.Dz);
            }
			if (this.Db != 0L) {
                size += zzaov.zze(3, this.Db);
            }
			if (this.DA != 0) {
                size += zzaov.zzag(4, this.DA);
            }
			if (this.DB != 0) {
                size += zzaov.zzag(5, this.DB);
            }
			if (Double.doubleToLongBits(this.DC) != Double.doubleToLongBits(0.0)) {
                size += zzaov.zzb(6, this.DC);
            }
			if (Double.doubleToLongBits(this.DD) != Double.doubleToLongBits(0.0)) {
                size += zzaov.zzb(7, this.DD);
            }
			if (this.DE != 0L) {
                size += zzaov.zze(8, this.DE);
            }
			return size;
		}
	}

	

	/**
	 * Holds Da, accepted in the range 0 to 12, as field 1; a string DQ as field 2; two longs, DR
	 * and DS, as fields 3 and 4; and a nested zze DT as field 5, null until it is set or read.
	 */
	static final class zzm extends zzaow<zzm>
	{
		public int Da;
		public String DQ;
		public long DR;
		public long DS;
		public zze DT;
		


		public zzm() {
			zzazd();
		}



		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof zzm)) {
				return false;
			}
			final zzm other = (zzm)o;
            if (this.Da != other.Da) {
                return false;
            }
            if (this.DQ == null) {
                if (other.DQ != null) {
                    return false;
                }
            }
            else if (!this.DQ.equals(other.DQ)) {
                return false;
            }
            if (this.DR != other.DR) {
                return false;
            }
            if (this.DS != other.DS) {
                return false;
            }
            // DT is compared null-safely and then with zze.equals, which covers its six date and
            // time ints and its bib.
            if (this.DT == null) {
                if (other.DT != null) {
                    return false;
                }
            }
            else if (!this.DT.equals(other.DT)) {
                return false;
            }
            if (this.bib != null && !this.bib.isEmpty()) {
                return this.bib.equals(other.bib);
            }
            return other.bib == null || other.bib.isEmpty();
        }


		@Override
		public int hashCode() {
			int result = 527 + getClass().getName().hashCode();
			result = 31 * result + this.Da;
            result = 31 * result + ((this.DQ == null) ? 0 : this.DQ.hashCode());
			result = 31 * result + (int)(this.DR ^ this.DR >>> 32);
			result = 31 * result + (int)(this.DS ^ this.DS >>> 32);
            result = 31 * result + ((this.DT == null) ? 0 : this.DT.hashCode());
            result = 31 * result + ((this.bib == null || this.bib.isEmpty()) ? 0 : this.bib.hashCode());
			return result;
		}


		@Override
		public void zza(final zzaov output) throws IOException {
			if (this.Da != 0) {
                output.zzae(1, this.Da);
            }
            // DQ must be non-null here. It starts as "" and is replaced only by what readString
            // returns.
            if (!this.DQ.equals("")) {
                output.zzr(2, this.DQ);
            }
			if (this.DR != 0L) {
                output.zzb(3, this.DR);
            }
			if (this.DS != 0L) {
                output.zzb(4, this.DS);
            }
			// DT is written whenever it is non-null, even if all six of its ints are zero, in
			// which case it is written as an entry with no fields of its own.
			if (this.DT != null) {
                output.zza(5, this.DT);
            }
            super.zza(output);
		}


		public zzm zzah(final zzaou input) throws IOException {
			while (true) {
				final int tag = input.J();
				switch (tag) {
					case 8: {
						final int value = input.N();
						// Da keeps only 0 to 12. A value of 13 is consumed and ignored.
						switch (value) {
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
							case 12: {
								this.Da = value;
								continue;
							}
						}

						continue;
					}

					case 18: {
						this.DQ = input.readString();
						continue;
					}

					case 24: {
						this.DR = input.M();
						continue;
					}

					case 32: {
						this.DS = input.M();
						continue;
					}

					// Tag 42 is field 5 with wire type 2. DT is created on first sight, and a
					// later occurrence passes the same zze back to input.zza.
					case 42: {
						if (this.DT == null) {
							this.DT = new zze();
						}
						input.zza(this.DT);
						continue;
					}

					default: {
						if (!super.zza(input, tag)) {
							return this;
						}
						continue;
					}

					case 0: {
						return this;
					}
				}
			}
		}


		public zzm zzazd() {
			Da = 0;
			DQ = "";
			DR = 0L;
			DS = 0L;
			// Resetting DT to null, rather than to an empty zze, keeps field 5 out of the output
			// until a value is set or read.
			DT = null;
			bib = null;
			bik = -1;
			return this;
		}


		@Override
		public zzapc zzb(final zzaou input) throws IOException {
			return zzah(input);
		}

 
		@Override
		protected int zzy() {
			// The size terms match the writes one for one, including the non-null test for the
			// nested DT.
			int size = super.zzy();
			if (this.Da != 0) {
                size += zzaov.zzag(1, this.Da);
            }
            if (!this.DQ.equals("")) {
                size += zzaov.zzs(2, this.DQ);
            }
			if (this.DR != 0L) {
                size += zzaov.zze(3, this.DR);
            }
			if (this.DS != 0L) {
                size += zzaov.zze(4, this.DS);
            }
			if (this.DT != null) {
                size += zzaov.zzc(5, this.DT);
            }
			return size;
		}
	}
}
