/*
 * Moves files between local directories and an exchange area rooted at SftpProperties.root, with
 * one subdirectory per source system, using java.nio file operations. listFiles finds input files
 * by name prefix or by directory, isDownloadFile copies a file into a local directory, and the
 * uploadFile overloads copy a result file to a target path. Each I/O failure is rethrown as
 * UncheckedIOException carrying the path, while a missing prefix match raises FILE0001.
 * isNotNasSamePath compares root with lroot to tell whether the two locations are the same
 * directory.
 */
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

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 文件服务：来源系统把文件放在文件交换区(SftpProperties.root)的系统目录下，批量从中列出、下载到本地，
 * 并把结果文件上传到交换区
 */
@Service("fileSystemService")
public class FileSystemServiceImpl implements FileSystemService {

    /**
     * Supplies root, the exchange-area base, and lroot, the local base that isNotNasSamePath
     * compares against.
     */
    @Resource
    private SftpProperties sftpProperties;

    /**
     * 来源系统目录下文件名以fileName开头的文件(如分片文件 name_1、name_2)，按名称排序；
     * fileName为目录(与下载的文件路径一样，为绝对路径或相对工作目录)时为该目录下的全部文件
     *
     * @param fileName 文件名或其前缀，或目录
     * @param fileType 文件类型
     * @param systemId 来源系统
     * @return 文件路径
     */
    public List<String> listFiles(String fileName, String fileType, String systemId) {
        // The system directory is root/systemId and is searched only when fileName is not a
        // directory.
        Path dir = Paths.get(sftpProperties.getRoot(), systemId);
        Path named = Paths.get(fileName);
        // fileName is resolved against the working directory here, not the system directory. A
        // directory that holds no files returns an empty list without raising FILE0001.
        if (Files.isDirectory(named)) {
            try (Stream<Path> files = Files.list(named)) {
                // The sort is by string, so name_10 comes before name_2.
                return files.filter(Files::isRegularFile).map(Path::toString).sorted().collect(Collectors.toList());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        try (Stream<Path> files = Files.list(dir)) {
            // Only names are matched, so a subdirectory whose name starts with the prefix is
            // included too.
            List<String> found = files.filter(file -> file.getFileName().toString().startsWith(fileName))
                    .map(Path::toString).sorted().collect(Collectors.toList());
            if (found.isEmpty()) {
                // The argument order fits the template, in which {1} is the system, {0} the type
                // and {2} the name; from the two-argument overload the type shows as "null".
                throw Exceptions.createException("FILE0001", fileType, systemId, fileName);
            }
            return found;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 目录(或文件名前缀)下的文件，见{@link #listFiles(String, String, String)}
     */
    public List<String> listFiles(String fileName, String systemId) {
        return listFiles(fileName, null, systemId);
    }

    /**
     * 下载文件到本地目录
     *
     * @param file     文件路径
     * @param localDir 本地目录
     * @param systemId 来源系统
     * @return 本地文件，失败抛出异常
     */
    @Override
    public File isDownloadFile(String file, String localDir, String systemId) {
        try {
            Path target = Paths.get(localDir);
            Files.createDirectories(target);
            // The target keeps the source file's name, and an existing copy is overwritten.
            return Files.copy(Paths.get(file), target.resolve(new File(file).getName()), StandardCopyOption.REPLACE_EXISTING).toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(systemId + ": " + file, e);
        }
    }

    /**
     * 上传本地文件到交换区
     *
     * @param remotePath 目标：以分隔符结尾为目录(文件名不变)，否则为文件路径
     * @param localFile  本地文件
     * @param tranCode   文件传输代码
     * @return 上传成功为true
     */
    @Override
    public boolean uploadFile(String remotePath, File localFile, String tranCode) {
        // A trailing / or platform separator makes remotePath a directory that receives localFile
        // under its own name.
        Path target = remotePath.endsWith("/") || remotePath.endsWith(File.separator)
                ? Paths.get(remotePath, localFile.getName()) : Paths.get(remotePath);
        try {
            // toAbsolutePath gives a bare file name a parent directory to create.
            Files.createDirectories(target.toAbsolutePath().getParent());
            Files.copy(localFile.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
            // The method never returns false; any failure throws instead.
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(tranCode + ": " + remotePath, e);
        }
    }

    /**
     * 上传本地文件到交换区的目标文件
     *
     * @param localFile  本地文件路径
     * @param remoteFile 目标文件
     * @param systemId   目标系统
     * @param tranCode   文件传输代码
     * @return 上传成功为true
     */
    public boolean uploadFile(String localFile, File remoteFile, String systemId, String tranCode) {
        // The remote file's path becomes the target, and the local path is wrapped in a File.
        return uploadFile(remoteFile.getPath(), new File(localFile), tranCode);
    }

    /**
     * 本地是否已有该文件
     */
    @Override
    public boolean isLocalFileExist(String localFile) {
        return Files.isRegularFile(Paths.get(localFile));
    }

    /**
     * 交换区中是否有该文件
     */
    public boolean isFileExist(String remotePath, String fileName, String tranCode) {
        // Also true when remotePath/fileName is a directory.
        return Files.exists(Paths.get(remotePath, fileName));
    }

    /**
     * 本机文件根目录与交换区不同(非共享存储)，文件须上传下载
     */
    public boolean isNotNasSamePath() {
        // Both paths are made absolute and normalized before a text comparison; symbolic links are
        // not resolved.
        return !Paths.get(sftpProperties.getRoot()).toAbsolutePath().normalize()
                .equals(Paths.get(sftpProperties.getLroot()).toAbsolutePath().normalize());
    }
}
