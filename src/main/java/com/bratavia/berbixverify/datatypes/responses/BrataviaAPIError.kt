package com.bratavia.berbixverify.datatypes.responses

/** Parent of the error bodies the API answers with. */
internal abstract class BrataviaAPIError
