package bytes

import common.ToastUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Directory layout: the first segments.size entries are running end offsets, the next
 * segments.size are start positions inside each array. For example, lengths 3 and 5 starting at 0
 * and 2 give [3, 8, 0, 2].
 */
class SegmentedByteString(
    @JvmField @Transient val segments: Array<ByteArray>,
    @JvmField @Transient val directory: IntArray
) : ByteString(ByteString.EMPTY.data) {

    @Throws(NoSuchAlgorithmException::class)
    override fun digest(algorithm: String): ByteString {
        val messageDigest = MessageDigest.getInstance(algorithm)

        val segments = this.segments
        val segmentCount = segments.size

        var prevEnd = 0
        for (i in 0 until segmentCount) {
            // Bytes are fed in segment order, so the digest equals the digest of the flattened
            // bytes.
            val currentEnd = directory[segmentCount + i]
            val length = directory[i]

            // 计算当前段的偏移量
            val offset = currentEnd
            // 计算当前段的长度
            val dataLength = length - prevEnd

            messageDigest.update(segments[i], offset, dataLength)
            prevEnd = length
        }

        val digestBytes = messageDigest.digest()
        return ByteString(digestBytes)
    }

    /**
     * Requires at least one segment, or the index is -1.
     */
    override fun size(): Int {
        // 获取最后一个段的末尾偏移量，即对象的总大小
        return directory[segments.size - 1]
    }

    override fun utf8(): String {
        // 使用 flatten() 方法将分段内容转换为字节数组
        return ByteString(flatten()).utf8()
    }

    override fun toByteArray(): ByteArray {
        // 使用 flatten 方法将分段的字节数组连接成一个完整的字节数组
        return flatten()
    }


    override fun equals(other: Any?): Boolean {
        // 比较对象是否相等
        return when {
            other === this -> true // 如果是同一个对象，则相等
            // Here prefixMatches gets the byte count to compare, so the sizes must match first.
            other is ByteString && other.size() == size() && prefixMatches(other, size()) -> true
            else -> false // 否则不相等
        }
    }
    override fun getByte(pos: Int): Byte {
        // 取最后一个片段的末尾位置，即总大小，用于检查pos是否越界
        val segmentsSize = segments.size
        val lastSegmentOffset = directory[segmentsSize - 1]
        // 检查pos是否越界，即是否超出了缓冲区长度
        ToastUtils.checkOffsetAndCount(lastSegmentOffset.toLong(), pos.toLong(), 1L)

        // 确定当前pos在哪个片段上
        val segment = ToastUtils.segmentIndex(this, pos)
        // 当前片段之前所有片段的总长度（第一个片段为 0）
        val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
        // 当前片段在其字节数组中的起始下标
        val segmentPos = directory[segmentsSize + segment]

        // For example, with [3, 8, 0, 2], pos 5 is in segment 1 at 5 - 3 + 2 = 4.
        return segments[segment][pos - segmentOffset + segmentPos]
    }




    /**
     * Out-of-range arguments return false instead of throwing.
     */
    override fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean {
        // 检查偏移量和字节数是否有效
        if (offset < 0 || offset > size() - byteCount || otherOffset < 0 || otherOffset > other.size - byteCount) {
            return false
        }

        var pos = offset
        var otherPos = otherOffset
        val limit = offset + byteCount
        var segmentIndex = ToastUtils.segmentIndex(this, offset)

        while (pos < limit) {
            val segmentOffset = if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
            val segmentSize = directory[segmentIndex] - segmentOffset
            val segmentPos = directory[segments.size + segmentIndex]
            // Each pass covers the rest of the current segment, or stops at limit inside it.
            val segmentLimit = minOf(limit, segmentOffset + segmentSize)
            val segmentSubSize = segmentLimit - pos

            if (!ToastUtils.arrayRangeEquals(pos - segmentOffset + segmentPos, otherPos, segmentSubSize, segments[segmentIndex], other)) {
                return false
            }

            otherPos += segmentSubSize
            pos += segmentSubSize
            segmentIndex++
        }

        return true
    }

    /**
     * Despite the names, segmentSize is the running start of the segment and segmentLimit is its
     * length.
     */
    override fun prefixMatches(other: ByteString, offset: Int): Boolean {
        if (size() - offset < 0) {
            return false
        }

        var thisPos = 0
        var otherPos = 0
        val limit = thisPos + offset
        var segmentIndex = ToastUtils.segmentIndex(this, thisPos)

        while (thisPos < limit) {
            val segmentSize = if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
            val segmentLimit = directory[segmentIndex] - segmentSize
            val segmentOffset = directory[segments.size + segmentIndex]
            val segmentSubSize = minOf(limit, segmentSize + segmentLimit) - thisPos

            if (!other.rangeEquals(otherPos, segments[segmentIndex], segmentOffset - segmentSize + thisPos, segmentSubSize)) {
                return false
            }

            otherPos += segmentSubSize
            thisPos += segmentSubSize
            segmentIndex++
        }

        return true
    }


    /**
     * A cached 0 means not yet computed, so a true hash of 0 is recomputed on every call.
     */
    override fun hashCode(): Int {
        var result = hash
        if (result != 0) return result

        result = 1
        var prevSegmentEnd = 0
        val segments = this.segments
        val segmentCount = segments.size

        for (segmentIndex in 0 until segmentCount) {
            val offset = directory[segmentCount + segmentIndex] // 当前段在其字节数组中的起始位置
            val segmentEnd = directory[segmentIndex] // 截至当前段的累计长度
            val segment = segments[segmentIndex]

            var segmentPos = offset
            while (segmentPos < segmentEnd - prevSegmentEnd + offset) {
                // Gives the same value as hashing the flattened bytes with 31 * result + byte.
                result = 31 * result + segment[segmentPos]
                segmentPos++
            }

            prevSegmentEnd = segmentEnd
        }

        hash = result
        return result
    }

    override fun toAsciiLowercase(): ByteString {
        // 基于拼接后的字节数组构造新的 ByteString 对象，并返回其小写形式
        return ByteString(flatten()).toAsciiLowercase()
    }


    /**
     * Here offset is the number of leading bytes to write, not a start position.
     */
    override fun write(buffer: Buffer, offset: Int) {
        var pos = 0
        val limit = pos + offset
        var _segmentIndex = ToastUtils.segmentIndex(this, 0)

        while (pos < limit) {
            val segmentOffset = if (_segmentIndex == 0) 0 else directory[_segmentIndex - 1]
            val segmentSize = directory[_segmentIndex] - segmentOffset
            val segmentPos = directory[segments.size + _segmentIndex]
            val byteCount = minOf(limit, segmentOffset + segmentSize) - pos

            // 共享当前分段的数据，不做拷贝
            val part = Segment(
                segments[_segmentIndex],
                segmentPos + (pos - segmentOffset), segmentPos + (pos - segmentOffset) + byteCount,
                true
            )

            // 缓冲区为空时作为头，否则追加到尾部
            if (buffer.head == null) {
                // A single segment forms a circular list pointing to itself.
                part.prev = part
                part.next = part
                buffer.head = part
            } else {
                // Pushing after head.prev, the tail, appends in order.
                buffer.head!!.prev!!.push(part)
            }

            pos += byteCount
            _segmentIndex++
        }

        // The size is added once for the whole count after all segments are linked.
        buffer.size += offset.toLong()
    }

    // 将所有分段拼接为一个连续的字节数组
    fun flatten(): ByteArray {
        // For example, [3, 8, 0, 2] copies segments[0][0..3) and segments[1][2..7) into 8 bytes.
        val result = ByteArray(size())
        val segments = this.segments
        val segmentCount = segments.size

        var resultPos = 0
        var prevEnd = 0
        for (i in 0 until segmentCount) {
            val segmentPos = directory[segmentCount + i]
            val segmentEnd = directory[i]
            val byteCount = segmentEnd - prevEnd
            segments[i].copyInto(result, resultPos, segmentPos, segmentPos + byteCount)
            resultPos += byteCount
            prevEnd = segmentEnd
        }
        return result
    }

    override fun toString(): String {
        return ByteString(flatten()).toString()
    }

    override fun base64(): String {
        throw NullPointerException()
    }


}
