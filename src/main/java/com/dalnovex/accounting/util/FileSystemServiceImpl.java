package com.dalnovex.accounting.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 文件服务：来源系统把文件放在文件交换区(设置gl.file.remote-root)的系统目录下，批量从中列出并下载到本地
 */
@Service("fileSystemService")
public class FileSystemServiceImpl {

    @Value("${gl.file.remote-root}")
    private String remoteRoot;

    /**
     * 来源系统目录下文件名以fileName开头的文件(如分片文件 name_1、name_2)，按名称排序
     *
     * @param fileName 文件名或其前缀
     * @param fileType 文件类型
     * @param systemId 来源系统
     * @return 文件路径
     */
    public List<String> listFiles(String fileName, String fileType, String systemId) {
        Path dir = Paths.get(remoteRoot, systemId);
        try (Stream<Path> files = Files.list(dir)) {
            List<String> found = files.filter(file -> file.getFileName().toString().startsWith(fileName))
                    .map(Path::toString).sorted().collect(Collectors.toList());
            if (found.isEmpty()) {
                throw Exceptions.createException("FILE0001", fileType, systemId, fileName);
            }
            return found;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 下载文件到本地目录
     *
     * @param file         文件路径(listFiles所列)
     * @param localDir     本地目录
     * @param systemId     来源系统
     * @return 下载成功为true，失败抛出异常
     */
    public boolean isDownloadFile(String file, String localDir, String systemId) {
        try {
            Path target = Paths.get(localDir);
            Files.createDirectories(target);
            Files.copy(Paths.get(file), target.resolve(new File(file).getName()), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(systemId + ": " + file, e);
        }
    }
}
