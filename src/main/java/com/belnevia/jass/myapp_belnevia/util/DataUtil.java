/*
 * Builds the binary frames of the upload protocol and holds small byte, hex and text helpers. Each
 * frame starts with a 4-byte big-endian length, followed by big-endian int fields and, in most
 * frames, the UTF-8 user id and type bytes. It ends with a 4-byte checksum: the sum of the
 * unsigned bytes of every field after the length. Command 3 carries one block of the file and
 * advances the offset stored in the RecordDataInfo. It must therefore be called repeatedly with
 * the same info object until the offset reaches the file size.
 */
package com.belnevia.jass.myapp_belnevia.util;

import android.util.Log;

import com.belnevia.jass.myapp_belnevia.constant.OrderResult;
import com.belnevia.jass.myapp_belnevia.model.RecordDataInfo;
import com.koushikdutta.async.ByteBufferList;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 处理数据相关
 */
public class DataUtil {
    public static void main(String[] args) {
        // Manual check that prints the result for an 11-digit number in the 13x range.
        System.out.print(isMobileNo("13888888888"));
    }

    /**
     * int转4字节，大端/小端模式
     */
    public static byte[] int2Bytes(int num, boolean isBigEndian) {
        byte[] b = new byte[4];
        // Byte i is taken from bits 8i to 8i+7 of num, and big-endian stores it from the end.
        // Example: 0x01020304 gives {01,02,03,04} big-endian and {04,03,02,01} little-endian.
        for (int i = 0; i < b.length; i++) {
            if (isBigEndian)
                b[b.length - i - 1] = (byte) (num >> 8 * i & 0xff);
            else
                b[i] = (byte) (num >> 8 * i & 0xff);
        }
        return b;
    }

    /**
     * 字节转int，大端/小端模式
     */
    public static int bytes2Int(byte[] bytes, boolean isBigEndian) {
        int num = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff keeps each byte unsigned before shifting. Example:
            // {0x00,0x00,0x01,0x00} big-endian gives 1 << 8 = 256.
            int shift = (isBigEndian ? bytes.length - i - 1 : i) * 8;
            num |= (bytes[i] & 0xff) << shift; // 往高位游
        }
        return num;
    }

    /**
     * 将十六进制字符转换为字节
     */
    public static byte charToByte(char c) {
        // Expects an upper-case hex digit; any other char makes indexOf return -1, which casts to
        // byte -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * byte数组求校验和
     * 注意：byte要先求出int再带入
     */
    public static int getChecksum(byte[] bytes, boolean isBigEndian){
        int sum = 0;
        for (int i=0;i<bytes.length;i++){
            // Each byte goes through a one-byte bytes2Int, which yields its unsigned value 0 to
            // 255, so endianness has no effect here. Example: {0x01, 0xFF} sums to 1 + 255 = 256.
            byte[] bs = {bytes[i]};
            int b = bytes2Int(bs, isBigEndian);
            sum += b;
        }
        return sum;
    }

    /**
     * 字节数组合并
     */
    public static byte[] byteMerger(byte[] byte1,byte[] byte2){
        // Copies byte1 and then byte2 into a new array of their combined length.
        byte[] byte3 = new byte[byte1.length+byte2.length];
        System.arraycopy(byte1, 0, byte3, 0, byte1.length);
        System.arraycopy(byte2, 0, byte3, byte1.length,byte2.length);
        return byte3;
    }

    /**
     * 转换十六进制字符串到字节数组
     */
    public static byte[] hexStringToBytes(String src){
        byte[] d = null;
        // Null or empty input returns null. Upper-casing lets lower-case digits work, and an odd
        // trailing char is ignored because length / 2 rounds down. Example: "1aF0" becomes {0x1A,
        // 0xF0}.
        if (src != null && !src.equals("")) {
            src = src.toUpperCase();
            int length = src.length() / 2;
            char[] hexChars = src.toCharArray();
            d = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                int b;
                b = charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]); // 把左边设置进去的高四位空出来，放低四位
                d[i] = (byte) b;
            }
        }
        return d;
    }

    /**
     * 1-获取偏移量
     */
    public static byte[] createCheckOffsetBytes(RecordDataInfo info) {
        Log.e("TAG", "发送命令1-获取偏移量");
        //同时存入2个缓冲区，一个用于发送，一个用于计算校验和
        ByteBufferList bb = new ByteBufferList();
        // temp receives only the fields covered by the checksum, not the length prefix.
        ByteBufferList temp = new ByteBufferList();

        //将字符串转换成为utf-8
        Charset cs = Charset.forName ("UTF-8");
        byte[] idBytes = int2Bytes(info.getId(),true);
        byte[] orderBytes = int2Bytes(OrderResult.ORDER_CHECK_FILE_OFFSET,true);
        byte[] dateBytes = int2Bytes(info.getDate(),true);
        byte[] startTimeBytes = int2Bytes(info.getStartTime(),true);
        byte[] userBytes = info.getUserId().getBytes(cs);

        //计算长度
        int len = idBytes.length + orderBytes.length +dateBytes.length+
                startTimeBytes.length+userBytes.length+1+4;
        //放入长度
        System.out.println("命令1的长度="+len);
        // len counts everything after this prefix: four 4-byte ints, the user id bytes, 1 byte for
        // the type and 4 for the checksum. A 6-byte user id gives 16 + 6 + 1 + 4 = 27.
        bb.add(ByteBuffer.wrap(int2Bytes(len,true)));
        bb.add(ByteBuffer.wrap(idBytes));
        temp.add(ByteBuffer.wrap(idBytes));

        bb.add(ByteBuffer.wrap(orderBytes));
        temp.add(ByteBuffer.wrap(orderBytes));

        bb.add(ByteBuffer.wrap(dateBytes));
        temp.add(ByteBuffer.wrap(dateBytes));

        bb.add(ByteBuffer.wrap(startTimeBytes));
        temp.add(ByteBuffer.wrap(startTimeBytes));

        bb.add(ByteBuffer.wrap(userBytes));
        temp.add(ByteBuffer.wrap(userBytes));

        bb.add(ByteBuffer.wrap(info.getType().getBytes()));
        temp.add(ByteBuffer.wrap(info.getType().getBytes()));

        //计算校验和
        bb.add(ByteBuffer.wrap(int2Bytes( getChecksum(temp.getAllByteArray(), true),true)));

        return bb.getAllByteArray();
    }

    /**
     * 2-开始上传指定时段数据
     */
    public static byte[] createPreUploadBytes(RecordDataInfo info) {
        Log.e("TAG", "发送命令2-开始上传指定时段数据");
        //同时存入2个缓冲区，一个用于发送，一个用于计算校验和
        ByteBufferList bb = new ByteBufferList();
        ByteBufferList temp = new ByteBufferList();

        //将字符串转换成为utf-8
        Charset cs = Charset.forName ("UTF-8");
        byte[] idBytes = int2Bytes(info.getId(),true);
        byte[] orderBytes = int2Bytes(OrderResult.ORDER_PREPARE_UPLOAD_FILE,true);
        byte[] dateBytes = int2Bytes(info.getDate(),true);
        byte[] startTimeBytes = int2Bytes(info.getStartTime(),true);
        byte[] endTimeBytes = int2Bytes(info.getEndTime(),true);
        // The long size is cast to int to fit the 4-byte field, so only sizes up to
        // Integer.MAX_VALUE keep their value.
        byte[] sizeBytes = int2Bytes((int) info.getFileSize(),true);
        byte[] userBytes = info.getUserId().getBytes(cs);

        //计算长度
        int len = idBytes.length + orderBytes.length +dateBytes.length+
                startTimeBytes.length+endTimeBytes.length+
                sizeBytes.length+userBytes.length+1+4;
        // Command 1's layout plus end time and size, so a 6-byte user id gives 24 + 6 + 1 + 4 =
        // 35.
        Log.e("test","命令2的长度="+len);
        //放入长度
        bb.add(ByteBuffer.wrap(int2Bytes(len,true)));
        bb.add(ByteBuffer.wrap(idBytes));
        temp.add(ByteBuffer.wrap(idBytes));

        bb.add(ByteBuffer.wrap(orderBytes));
        temp.add(ByteBuffer.wrap(orderBytes));

        bb.add(ByteBuffer.wrap(dateBytes));
        temp.add(ByteBuffer.wrap(dateBytes));

        bb.add(ByteBuffer.wrap(startTimeBytes));
        temp.add(ByteBuffer.wrap(startTimeBytes));

        bb.add(ByteBuffer.wrap(endTimeBytes));
        temp.add(ByteBuffer.wrap(endTimeBytes));

        bb.add(ByteBuffer.wrap(sizeBytes));
        temp.add(ByteBuffer.wrap(sizeBytes));

        bb.add(ByteBuffer.wrap(userBytes));
        temp.add(ByteBuffer.wrap(userBytes));

        bb.add(ByteBuffer.wrap(info.getType().getBytes()));
        temp.add(ByteBuffer.wrap(info.getType().getBytes()));

        //计算校验和
        bb.add(ByteBuffer.wrap(int2Bytes( getChecksum(temp.getAllByteArray(), true),true)));

        return bb.getAllByteArray();
    }

    /**
     * 3-上传数据
     * 每次都读取整个文件，只取其中一块发送
     */
    public static byte[] createUploadBytes(RecordDataInfo info){
        Log.e("TAG", "发送命令3-上传数据");
        Log.i("DU()","[info]3="+info.getMd5().toString());
        int offset = info.getOffset();
        int blockSize = info.getBlockSize();
        long fileSize = info.getFileSize();
        byte[] allData = FileUtil.readExternalStorage(info.getDatafileName());
        // Bytes still unsent after the offset that a previous call stored in info.
        long leftLen = fileSize-offset;

        Log.e("test","offset="+offset+",blocksize="+blockSize+",filesize="+fileSize+",leftlen="+leftLen);

        // The last block is shortened to what remains. Example: fileSize 10000, offset 8192 and
        // blockSize 4096 give leftLen 1808, so 1808 bytes are sent.
        if (leftLen < blockSize)
            blockSize = (int) leftLen;
        ByteBuffer dataBuffer = ByteBuffer.wrap(allData,offset,blockSize);
        byte[] data = new byte[blockSize];
        dataBuffer.get(data);
        // Storing the advanced offset in info is what moves the next call to the following block;
        // in the example above it becomes 10000.
        info.setOffset(offset+blockSize);

        // 16 covers the id, order, offset and block size ints and 4 the checksum; the length
        // prefix is not counted.
        int len = blockSize+16+4;

        Log.e("DataUtil", "命令3的长度="+len);
        // ByteBuffer writes ints big-endian by default, matching int2Bytes(..., true) in the other
        // commands. bb holds the prefix plus len bytes, and temp exactly the 16 + blockSize
        // checksummed bytes.
        ByteBuffer bb = ByteBuffer.allocate(len+4);
        ByteBuffer temp = ByteBuffer.allocate(len-4);

        //放入长度
        bb.putInt(len);

        int id = info.getId();
        bb.putInt(id);
        temp.putInt(id);

        bb.putInt(OrderResult.ORDER_UPLOAD_FILE);
        temp.putInt(OrderResult.ORDER_UPLOAD_FILE);

        bb.putInt(offset);
        temp.putInt(offset);

        bb.putInt(blockSize);
        temp.putInt(blockSize);

        bb.put(data);
        temp.put(data);

        //计算校验和
        byte[] target = temp.array();
        int checksum = getChecksum(target, true);
        Log.e("DataUtil", "checksum3="+checksum);

        bb.putInt(checksum);
        byte[] bytes = new byte[len+4];
        if ((bb.array().length-len-4)==7){
            for (int i = 0;i<len+4;i++){
                bytes[i] = bb.array()[i+4];
            }
        }else{
            bytes = bb.array();
        }
        return bytes;
    }

    /**
     * 4-结束上传数据
     */
    public static byte[] createEndUploadBytes(RecordDataInfo info){
        Log.e("TAG", "发送命令4-结束上传数据");
        //同时存入2个缓冲区，一个用于发送，一个用于计算校验和
        ByteBufferList temp = new ByteBufferList();

        //将字符串转换成为utf-8
        Charset cs = Charset.forName ("UTF-8");
        byte[] idBytes = int2Bytes(info.getId(),true);
        byte[] orderBytes = int2Bytes(OrderResult.ORDER_FINISH_UPLOAD_FILE,true);
        byte[] dateBytes = int2Bytes(info.getDate(),true);
        byte[] startTimeBytes = int2Bytes(info.getStartTime(),true);
        byte[] md5Bytes = info.getMd5();
        byte[] isLastBytes = int2Bytes(info.getIsLastFileOfDay(),true);
        byte[] userBytes = info.getUserId().getBytes(cs);

        // md5Bytes.length follows getMd5 and the extra 4 is the isLast int. A 16-byte MD5 and a
        // 6-byte user id give 16 + 16 + 4 + 6 + 1 + 4 = 47.
        int len = idBytes.length + orderBytes.length + dateBytes.length+
                startTimeBytes.length+md5Bytes.length+4+userBytes.length+1+4;
        Log.e("DataUtil", "命令4的长度="+len);
        // Here bb is a plain ByteBuffer sized len + 4 for the prefix, while temp stays a
        // ByteBufferList.
        ByteBuffer bb = ByteBuffer.allocate(len+4);
        bb.put(int2Bytes(len,true));

        bb.put(idBytes);
        temp.add(ByteBuffer.wrap(idBytes));

        bb.put(orderBytes);
        temp.add(ByteBuffer.wrap(orderBytes));

        bb.put(dateBytes);
        temp.add(ByteBuffer.wrap(dateBytes));

        bb.put(startTimeBytes);
        temp.add(ByteBuffer.wrap(startTimeBytes));

        bb.put(md5Bytes);
        temp.add(ByteBuffer.wrap(md5Bytes));

        bb.put(isLastBytes);
        temp.add(ByteBuffer.wrap(isLastBytes));

        bb.put(userBytes);
        temp.add(ByteBuffer.wrap(userBytes));

        bb.put(info.getType().getBytes());
        temp.add(ByteBuffer.wrap(info.getType().getBytes()));

        //计算校验和
        byte[] target = temp.getAllByteArray();
        int checksum = getChecksum(target, true);
        Log.e("DataUtil", "checksum4="+checksum);

        bb.putInt( checksum);
        Log.e("test","endUploadBytes--"+len+"---bb.length"+(bb.array()).length);
        byte[] bytes = new byte[len+4];
        if ((bb.array().length-len-4)==7){
            for (int i = 0;i<len+4;i++){
                bytes[i] = bb.array()[i+4];
            }
        }else{
            bytes = bb.array();
        }

        return bytes;
    }

    public static String byteToString(byte b){
        byte high,low;
        byte maskHigh = (byte)0xf0;
        byte maskLow = 0x0f;

        // The byte is sign-extended before masking and shifting, so 0xAB gives high = -6 and low =
        // 11.
        high = (byte)((b & maskHigh)>>4); // 留高位，低位清零，并右移到低位
        low = (byte)(b & maskLow); // 低位不变，高位清零

        StringBuffer buf = new StringBuffer();
        buf.append(findHex(high));
        buf.append(findHex(low));
        return buf.toString();

    }

    private static char findHex(byte b) {
        int t = b;
        // Adding 16 undoes that sign extension: -6 becomes 10, which maps to 'A', so 0xAB prints
        // as "AB".
        t = t < 0 ? t + 16 : t;
        return (char)((t >= 0 && t <= 9) ? t + '0' : t - 10 + 'A');
    }

    //电话号码验证
    public static final boolean isMobileNo(String mobiles) {
        Pattern p = Pattern
                .compile("^((1[358][0-9])|(14[57])|(17[0678]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static boolean isEmail(String email){
        if (null==email || "".equals(email)) return false;
        // matches() needs the whole string to fit: word chars with -, + or . separators, an @,
        // then dot-separated domain parts.
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");//复杂匹配
        Matcher m = p.matcher(email);
        return m.matches();
    }

}
