package com.garlavo.common.component.task;

/**
 * Why a {@link Task} run failed.
 */
public enum TaskError {
    /** The server could not be reached ({@code ConnectionException}). */
    CONNECTION_ERROR,
    /** No data, or no valid result ({@code NotFoundException}, or a result that fails validate). */
    DATA_NOT_FOUND,
    /** The data could not be read ({@code ParserException}, or any other failure of the run). */
    DATA_PARSE_ERROR
}
