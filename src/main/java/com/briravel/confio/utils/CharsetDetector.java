/*
 * Picks a charset for a file or stream, first by matching a byte-order mark against the opening
 * four bytes. For files without a mark, it decodes the first 1024 bytes with every candidate
 * charset and keeps the best scorer. The candidate list is built once in the static initializer
 * from three standard charsets plus whichever extra names the running JVM supports, and its order
 * decides ties. evaluateCharset scores a decode as 0.7 times the share of letters, digits,
 * whitespace, listed punctuation and control characters, plus 0.3 times the share of printable
 * ASCII. Streams get only the mark check and otherwise UTF-8.
 */
package com.briravel.confio.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * 字符集检测实用工具类
 * 提供从文件和流中检测字符集的方法
 */
public final class CharsetDetector {
    
    /**
     * 默认字符集常量
     */
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
    
    // BOM模式
    private static final byte[] UTF8_BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
    private static final byte[] UTF16BE_BOM = {(byte) 0xFE, (byte) 0xFF};
    private static final byte[] UTF16LE_BOM = {(byte) 0xFF, (byte) 0xFE};
    private static final byte[] UTF32BE_BOM = {(byte) 0x00, (byte) 0x00, (byte) 0xFE, (byte) 0xFF};
    private static final byte[] UTF32LE_BOM = {(byte) 0xFF, (byte) 0xFE, (byte) 0x00, (byte) 0x00};
    
    // 常用字符集
    private static final Charset[] CANDIDATE_CHARSETS;
    
    static {
        // Insertion order is tie-break order, because detectCharsetFromContent keeps the first
        // candidate that reaches the top score.
        List<Charset> charsets = new ArrayList<>();
        charsets.add(StandardCharsets.UTF_8);
        charsets.add(StandardCharsets.US_ASCII);
        charsets.add(StandardCharsets.ISO_8859_1);
        
        // 尝试添加常用的额外字符集（如果可用）
        String[] additionalCharsets = {
            "Windows-1252", "Windows-1251", "GBK", "Shift_JIS", "EUC-KR",
            "Windows-1256", "Windows-1250", "Windows-1254", "Big5", "Windows-1255",
            "Windows-1253", "Windows-1258", "Windows-874", "EUC-JP", "GB2312",
            "ISO-8859-15", "ISO-8859-2", "MacRoman", "ISO-8859-7", "ISO-8859-9",
            "ISO-8859-5", "CP1257", "ISO-8859-8", "ISO-8859-6", "TIS-620",
            "ISO-8859-3", "CP437", "CP850", "ISO-8859-4", "ISO-8859-13",
            "ISO-8859-16", "ISO-8859-10", "ISO-8859-14", "UTF-7", "CESU-8",
            "ISO-2022-JP", "ISO-2022-KR", "HZ-GB-2312", "KOI8-U", "MAC-CYRILLIC",
            "PTCP154", "GOST_19768-74", "IBM866", "KOI8-R"
        };
        
        for (String charsetName : additionalCharsets) {
            try {
                // forName throws UnsupportedCharsetException for names this JVM lacks; those are
                // skipped, so the array length can differ between runtimes.
                Charset cs = Charset.forName(charsetName);
                charsets.add(cs);
            } catch (UnsupportedCharsetException e) {
                // 忽略不可用的字符集
            }
        }
        
        CANDIDATE_CHARSETS = charsets.toArray(new Charset[0]);
    }
    
    /**
     * Private constructor; the class offers only static methods.
     */
    private CharsetDetector() {
        // 防止实例化
    }
    
    /**
     * 检测文件的字符集
     * 
     * @param filePath 文件路径
     * @return 检测到的字符集，如果无法确定则返回UTF-8
     * @throws IOException 如果读取文件时发生I/O错误
     */
    public static Charset detectCharset(Path filePath) throws IOException {
        // 首先尝试检测BOM
        try (InputStream is = Files.newInputStream(filePath)) {
            byte[] bom = new byte[4];
            // read may fill fewer than four bytes, or return -1 for an empty file; unfilled slots
            // stay zero, so each branch requires bytesRead of at least its mark's length before
            // comparing.
            int bytesRead = is.read(bom);
            
            // UTF-32LE的BOM以UTF-16LE的BOM开头，需先检查
            if (bytesRead >= 3 && matchesBOM(bom, UTF8_BOM)) {
                return StandardCharsets.UTF_8;
            } else if (bytesRead >= 4 && matchesBOM(bom, UTF32LE_BOM)) {
                return Charset.forName("UTF-32LE");
            } else if (bytesRead >= 2 && matchesBOM(bom, UTF16BE_BOM)) {
                return StandardCharsets.UTF_16BE;
            } else if (bytesRead >= 2 && matchesBOM(bom, UTF16LE_BOM)) {
                return StandardCharsets.UTF_16LE;
            } else if (bytesRead >= 4 && matchesBOM(bom, UTF32BE_BOM)) {
                // The UTF-32BE mark begins with two zero bytes, so it cannot collide with the
                // UTF-16 marks tested before it.
                return Charset.forName("UTF-32BE");
            }
        }
        
        // 如果未检测到BOM，则检测内容
        return detectCharsetFromContent(filePath);
    }
    
    /**
     * 从输入流检测字符集
     * 
     * @param inputStream 输入流
     * @return 检测到的字符集，如果无法确定则返回UTF-8
     * @throws IOException 如果读取流时发生I/O错误
     */
    public static Charset detectCharset(InputStream inputStream) throws IOException {
        // 首先尝试检测BOM
        byte[] bom = new byte[4];
        // The bytes read here are consumed from the caller's stream whether or not a mark is
        // found.
        int bytesRead = inputStream.read(bom);
        
        // UTF-32LE的BOM以UTF-16LE的BOM开头，需先检查
        if (bytesRead >= 3 && matchesBOM(bom, UTF8_BOM)) {
            return StandardCharsets.UTF_8;
        } else if (bytesRead >= 4 && matchesBOM(bom, UTF32LE_BOM)) {
            return Charset.forName("UTF-32LE");
        } else if (bytesRead >= 2 && matchesBOM(bom, UTF16BE_BOM)) {
            return StandardCharsets.UTF_16BE;
        } else if (bytesRead >= 2 && matchesBOM(bom, UTF16LE_BOM)) {
            return StandardCharsets.UTF_16LE;
        } else if (bytesRead >= 4 && matchesBOM(bom, UTF32BE_BOM)) {
            return Charset.forName("UTF-32BE");
        }
        
        // 如果没有BOM，返回默认字符集
        // 注意：对于不带BOM的流，我们无法可靠地检测字符集
        return DEFAULT_CHARSET;
    }
    
    /**
     * 检测文件内容的字符集（不使用BOM）
     * 
     * @param filePath 文件路径
     * @return 检测到的字符集，如果无法确定则返回UTF-8
     * @throws IOException 如果读取文件时发生I/O错误
     */
    private static Charset detectCharsetFromContent(Path filePath) throws IOException {
        // 读取文件内容进行分析
        byte[] content = Files.readAllBytes(filePath);
        // An empty file yields UTF-8 without scoring anything.
        if (content.length == 0) return DEFAULT_CHARSET;
        
        // 使用文件的前1KB来检测字符集
        int sampleSize = Math.min(content.length, 1024);
        byte[] sample = new byte[sampleSize];
        // Only the first 1024 bytes are scored; a 5000-byte file contributes bytes 0 to 1023 and
        // is reported to evaluateCharset as not being the end of input.
        System.arraycopy(content, 0, sample, 0, sampleSize);
        
        // 尝试用每种候选字符集解码样本
        Charset bestCharset = DEFAULT_CHARSET;
        // Starting at 0.0 with a strict greater-than means a charset must score above zero to
        // replace UTF-8, and a later candidate with an equal score never displaces an earlier one.
        double bestScore = 0.0;
        
        // An exception from one candidate is swallowed so the scan continues with the rest.
        for (Charset charset : CANDIDATE_CHARSETS) {
            try {
                // A sample of plain key=value text decodes identically in UTF-8, US-ASCII and
                // ISO-8859-1 and scores 1.0 in each, so UTF-8, listed first, is kept.
                double score = evaluateCharset(sample, charset, sampleSize == content.length);
                if (score > bestScore) {
                    bestScore = score;
                    bestCharset = charset;
                }
            } catch (Exception e) {
                // 忽略解码错误
            }
        }
        
        // This is UTF-8 when no candidate scored above zero or when UTF-8 shared the top score.
        return bestCharset;
    }
    
    /**
     * 通过尝试解码样本数据，评估字符集的适合度
     * 
     * @param sample 样本数据
     * @param charset 要评估的字符集
     * @param endOfInput false when the sample is cut from a longer file, so a character split at
     *        its end is not malformed
     * @return 适合度得分（0.0-1.0）
     */
    private static double evaluateCharset(byte[] sample, Charset charset, boolean endOfInput) {
        try {
            // 用该字符集解码样本
            CharsetDecoder decoder = charset.newDecoder();
            ByteBuffer input = ByteBuffer.wrap(sample);
            CharBuffer output = CharBuffer.allocate(sample.length * 2); // 预留足够的空间
            
            // With endOfInput true, a multibyte sequence cut off at the end is reported as
            // malformed; with false, it is left as underflow, which isError treats as success.
            CoderResult result = decoder.decode(input, output, endOfInput);
            
            // 如果解码有错误，返回低分
            if (result.isError()) {
                // Malformed or unmappable input anywhere in the sample scores zero, so that
                // charset can never be chosen.
                return 0.0;
            }
            
            // 翻转output以便读取
            output.flip();
            // flip limits the buffer to the chars just written, so toString returns only the
            // decoded text.
            String decoded = output.toString();
            
            // 检查解码结果的质量
            int validChars = 0;
            int totalChars = decoded.length();
            
            // 检查每个字符是否是有效的文本字符
            for (char c : decoded.toCharArray()) {
                if (isValidCharacter(c)) {
                    validChars++;
                }
            }
            
            // 计算得分：有效字符比例
            if (totalChars == 0) return 0.0;
            
            double validRatio = (double) validChars / totalChars;
            
            // 对假设ASCII兼容性的字符集加分
            int asciiChars = 0;
            for (char c : decoded.toCharArray()) {
                if (c >= 32 && c <= 126) {
                    asciiChars++;
                }
            }
            // For 10 decoded chars with 8 valid and 6 in the printable range 32 to 126, the score
            // is 0.7*0.8 + 0.3*0.6 = 0.74.
            double asciiRatio = (double) asciiChars / totalChars;
            
            // 给出综合得分
            return 0.7 * validRatio + 0.3 * asciiRatio;
            
        } catch (Exception e) {
            // 解码失败
            return 0.0;
        }
    }
    
    /**
     * 检查字符是否是有效的文本字符
     * 
     * @param c 要检查的字符
     * @return 如果字符是有效的文本字符则返回true
     */
    private static boolean isValidCharacter(char c) {
        // 检查字符是否是字母、数字、空白、常见标点或控制字符
        return Character.isLetterOrDigit(c) || 
               Character.isWhitespace(c) || 
               isCommonPunctuation(c) ||
               Character.isISOControl(c);
    }
    
    /**
     * 检查字符是否是常见标点符号
     * 
     * @param c 要检查的字符
     * @return 如果字符是常见标点符号则返回true
     */
    private static boolean isCommonPunctuation(char c) {
        // 常用ASCII标点符号列表
        return ".,;:!?(){}[]<>=+-*/\\|\"'`~@#$%^&".indexOf(c) >= 0;
    }
    
    /**
     * 检查字节数组缓冲区是否匹配指定的BOM模式
     * 
     * @param buffer 包含数据的字节数组
     * @param bom 要匹配的BOM模式
     * @return 如果缓冲区匹配指定的BOM模式则返回true，否则返回false
     */
    private static boolean matchesBOM(byte[] buffer, byte[] bom) {
        // Only the first bom.length bytes are compared, so a two-byte mark matches a four-byte
        // buffer whatever its last two bytes hold.
        if (buffer.length < bom.length) {
            return false;
        }
        for (int i = 0; i < bom.length; i++) {
            if (buffer[i] != bom[i]) {
                return false;
            }
        }
        return true;
    }
}
