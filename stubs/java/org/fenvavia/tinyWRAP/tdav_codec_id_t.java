// Stand-in for doubango's tinyWRAP (SWIG) enum tdav_codec_id_t: the codec ids, one bit each (doubango 2.0 values).
package org.fenvavia.tinyWRAP;

/**
 * Only these ten codec ids are defined here; doubango also has others, such as the AMR, GSM and
 * Speex codecs, which have no constant in this stub.
 */
public final class tdav_codec_id_t {
	public static final tdav_codec_id_t tdav_codec_id_pcma = new tdav_codec_id_t("tdav_codec_id_pcma", 1 << 5);
	public static final tdav_codec_id_t tdav_codec_id_pcmu = new tdav_codec_id_t("tdav_codec_id_pcmu", 1 << 6);
	public static final tdav_codec_id_t tdav_codec_id_g729ab = new tdav_codec_id_t("tdav_codec_id_g729ab", 1 << 14);
	public static final tdav_codec_id_t tdav_codec_id_h263 = new tdav_codec_id_t("tdav_codec_id_h263", 1 << 17);
	public static final tdav_codec_id_t tdav_codec_id_h263p = new tdav_codec_id_t("tdav_codec_id_h263p", 1 << 18);
	public static final tdav_codec_id_t tdav_codec_id_h263pp = new tdav_codec_id_t("tdav_codec_id_h263pp", 1 << 19);
	public static final tdav_codec_id_t tdav_codec_id_h264_bp10 = new tdav_codec_id_t("tdav_codec_id_h264_bp10", 1 << 20);
	public static final tdav_codec_id_t tdav_codec_id_h264_bp20 = new tdav_codec_id_t("tdav_codec_id_h264_bp20", 1 << 21);
	public static final tdav_codec_id_t tdav_codec_id_h264_bp30 = new tdav_codec_id_t("tdav_codec_id_h264_bp30", 1 << 22);
	public static final tdav_codec_id_t tdav_codec_id_mp4ves_es = new tdav_codec_id_t("tdav_codec_id_mp4ves_es", 1 << 25);

	// 本栈能处理的全部编码
	static final long ALL;
	static {
		long all = 0;
		for (tdav_codec_id_t c : new tdav_codec_id_t[] { tdav_codec_id_pcma, tdav_codec_id_pcmu, tdav_codec_id_g729ab,
				tdav_codec_id_h263, tdav_codec_id_h263p, tdav_codec_id_h263pp, tdav_codec_id_h264_bp10,
				tdav_codec_id_h264_bp20, tdav_codec_id_h264_bp30, tdav_codec_id_mp4ves_es }) {
			all |= c.swigValue;
		}
		ALL = all;
	}

	private final String swigName;
	private final int swigValue;

	private tdav_codec_id_t(String swigName, int swigValue) {
		this.swigName = swigName;
		this.swigValue = swigValue;
	}

	public final int swigValue() {
		return swigValue;
	}

	public String toString() {
		return swigName;
	}
}
